/*
 * Abstract bus event that holds the server, with two final subclasses that GenesisWeather.tick
 * posts when the overworld's raining flag differs from the previous tick's; nothing fires on the
 * first tick after loading, because that earlier flag is still unknown then.
 */
package com.brarora.core.weather;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted on the game bus when precipitation starts or stops over the overworld. */
public abstract class GenesisWeatherEvent extends Event {
    private final MinecraftServer server;

    protected GenesisWeatherEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public static final class PrecipitationStarted extends GenesisWeatherEvent {
        /**
         * True when the thunder level is above zero as rain begins; since thunder builds with the
         * rain, this means a storm is on its way.
         */
        private final boolean thundering;

        public PrecipitationStarted(MinecraftServer server, boolean thundering) {
            super(server);
            this.thundering = thundering;
        }

        public boolean isThundering() {
            return thundering;
        }
    }

    public static final class PrecipitationStopped extends GenesisWeatherEvent {
        private final float intensity;

        public PrecipitationStopped(MinecraftServer server, float intensity) {
            super(server);
            this.intensity = intensity;
        }

        /** The intensity the precipitation had when it stopped. */
        public float getIntensity() {
            return intensity;
        }
    }
}
