package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Stand-in for Minecraft's PreparableReloadListener: only what genesis_horizon and its core call. */
public interface PreparableReloadListener {
    CompletableFuture<Void> reload(SharedState state, Executor background, PreparationBarrier barrier, Executor game);

    record SharedState(ResourceManager resourceManager) {
    }

    /** Waits until every listener has prepared; the host completes it. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
