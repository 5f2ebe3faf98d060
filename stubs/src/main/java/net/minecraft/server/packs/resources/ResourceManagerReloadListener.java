package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Stand-in for Minecraft's ResourceManagerReloadListener: reloads on the game executor after the barrier. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default CompletableFuture<Void> reload(SharedState state, Executor background, PreparationBarrier barrier, Executor game) {
        return barrier.<Void>wait(null).thenRunAsync(() -> onResourceManagerReload(state.resourceManager()), game);
    }
}
