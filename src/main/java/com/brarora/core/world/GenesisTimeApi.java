package com.brarora.core.world;

import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/**
 * The way in to a server's Genesis clock. The manager is made on first use for a running server
 * (its state is loaded from the world) and let go when the server stops.
 */
public final class GenesisTimeApi {
    private static volatile @Nullable GenesisTimeManager current;

    private GenesisTimeApi() {}

    /** The manager of {@code server}, or null with no server or before its overworld exists. */
    public static @Nullable GenesisTimeManager getManager(@Nullable MinecraftServer server) {
        if (server == null) return null;
        GenesisTimeManager manager = current;
        if (manager != null && manager.getServer() == server) return manager;
        synchronized (GenesisTimeApi.class) {
            manager = current;
            if (manager != null && manager.getServer() == server) return manager;
            if (server.overworld() == null) return null;
            manager = new GenesisTimeManager(server);
            current = manager;
            return manager;
        }
    }

    public static @Nullable GenesisTime getTime(@Nullable MinecraftServer server) {
        GenesisTimeManager manager = getManager(server);
        return manager == null ? null : manager.getTime();
    }

    public static @Nullable Season getSeason(@Nullable MinecraftServer server) {
        GenesisTimeManager manager = getManager(server);
        return manager == null ? null : manager.getSeason();
    }

    /** The manager of the server running now, if any. */
    public static @Nullable GenesisTimeManager current() {
        return current;
    }

    /** Lets the manager of a stopping server go. */
    public static void stop(MinecraftServer server) {
        synchronized (GenesisTimeApi.class) {
            GenesisTimeManager manager = current;
            if (manager != null && manager.getServer() == server) current = null;
        }
    }
}
