package com.brarora.core.event;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted on the game bus when the Genesis clock passes into a new day or year. */
public abstract class GenesisTimeEvent extends Event {
    private final MinecraftServer server;

    protected GenesisTimeEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public static final class DayChanged extends GenesisTimeEvent {
        public DayChanged(MinecraftServer server) {
            super(server);
        }
    }

    public static final class YearChanged extends GenesisTimeEvent {
        public YearChanged(MinecraftServer server) {
            super(server);
        }
    }
}
