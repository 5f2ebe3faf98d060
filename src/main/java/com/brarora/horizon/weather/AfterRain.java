package com.brarora.horizon.weather;

import net.minecraft.util.Mth;

/**
 * After the rain stops, nothing dries in an instant: the canopy carries a load
 * off for a while, the ground holds it far longer, and a haze rises off the
 * still-wet ground once the rain has eased. The drying is only ever a decay of
 * how wet something was, clamped from below by a downpour still in progress.
 */
public final class AfterRain {

    /** How long the canopy takes to shed a downpour, from fully wet. */
    public static final float CANOPY_SECONDS = 90;

    /** How long the ground holds a downpour's water — several times longer. */
    public static final float GROUND_SECONDS = 240;

    /** The canopy shed fraction of a full load in one tick. */
    public static final float CANOPY_DRAIN = 1.0f / (CANOPY_SECONDS * 20);

    /** The ground shed fraction of a full load in one tick. */
    public static final float GROUND_DRAIN = 1.0f / (GROUND_SECONDS * 20);

    /** Rain is scaled by this before suppressing the haze, so a third of full rain hides it entirely. */
    private static final float RAIN_SUPPRESSES = 3.0f;

    private AfterRain() {}

    /**
     * One tick of drying from {@code wet}, draining {@code drain} per tick
     * unless the rain is still putting water back — never below it, so rain
     * still falling keeps everything at least as wet as the rain itself.
     */
    public static float soak(float wet, float rain, float drain) {
        // Rain acts as a floor on wetness. With rain at 0 the floor is 0, so wetness never goes
        // negative. From 1.0 at CANOPY_DRAIN (1/1800 per tick) it reaches 0 after 1800 ticks,
        // which is 90 seconds.
        return Math.max(rain, wet - drain);
    }

    /**
     * The ground haze: rises off the still-wet ground, and fades out as the
     * rain picks up again.
     */
    public static float haze(float groundWet, float rain) {
        // Rain 0.2 scales to 0.6, leaving 40% of the ground wetness as haze. Any rain of 1/3 or
        // more clamps the factor to 0.
        return groundWet * (1.0f - Mth.clamp(rain * RAIN_SUPPRESSES, 0.0f, 1.0f));
    }
}
