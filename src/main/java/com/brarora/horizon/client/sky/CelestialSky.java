package com.brarora.horizon.client.sky;

import com.brarora.horizon.client.HorizonClientConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client settings for the celestial bodies: axis tilt and sun and moon size.
 */
public final class CelestialSky {
    private CelestialSky() {
    }

    /** The configured axis tilt, in radians. */
    public static float axisTilt() {
        // Degrees in the config, radians for the caller.
        return (float) setting(HorizonClientConfig.CELESTIAL_TILT, 0.0)
                * (float) (Math.PI / 180.0);
    }

    /**
     * Multiplier on the sun's size, and 1.0 while the config is unloaded.
     */
    public static float sunScale() {
        return (float) setting(HorizonClientConfig.SUN_SIZE, 1.0);
    }

    /**
     * Multiplier on the moon's size, and 1.0 while the config is unloaded.
     */
    public static float moonScale() {
        return (float) setting(HorizonClientConfig.MOON_SIZE, 1.0);
    }

    /**
     * Only IllegalStateException falls back; any other failure propagates.
     */
    private static double setting(final ModConfigSpec.DoubleValue value, final double fallback) {
        try {
            return value.getAsDouble();
        } catch (final IllegalStateException notLoadedYet) {
            // The config may not be loaded yet during startup; use the default.
            return fallback;
        }
    }
}
