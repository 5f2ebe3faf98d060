/*
 * Abstract bus event that keeps the server it concerns; its only subclass, Changed, adds the
 * season the clock has just entered, read through getSeason.
 */
package com.brarora.core.event;

import com.brarora.core.season.Season;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted on the game bus for season changes. */
public abstract class GenesisSeasonEvent extends Event {
    private final MinecraftServer server;

    /**
     * Protected, so only subclasses such as Changed can be created and posted.
     */
    protected GenesisSeasonEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The clock has entered a new season. */
    public static final class Changed extends GenesisSeasonEvent {
        private final Season season;

        public Changed(MinecraftServer server, Season season) {
            super(server);
            this.season = season;
        }

        public Season getSeason() {
            return season;
        }
    }
}
