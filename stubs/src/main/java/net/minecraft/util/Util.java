package net.minecraft.util;

import java.util.concurrent.Executor;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's Util: only what genesis_horizon and its core call. */
public final class Util {
    private Util() {
    }

    /** Runs each task at once on the caller's thread, so the example host stays deterministic. */
    public static Executor backgroundExecutor() {
        return Runnable::run;
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static String makeDescriptionId(String type, @Nullable Identifier id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
