package com.brarora.horizon.weather;

import net.minecraft.util.Mth;

/** The pure rainbow maths: when the sun allows one, how likely it is, how long it lasts. */
public final class Rainbow {

    /** At or above this sun altitude no rainbow is possible. */
    public static final float HIGHEST_SUN = 42f;

    /** The primary bow's angle, in degrees. */
    public static final float PRIMARY_DEGREES = 42f;

    /** The secondary bow's angle, in degrees. */
    public static final float SECONDARY_DEGREES = 51f;

    /** Shortest lifetime, in ticks. */
    private static final int SHORTEST = 900;

    /**
     * Longest lifetime, in ticks.
     */
    private static final int LONGEST = 3400;

    /** Fraction of the arc's life spent fading in, and again out. */
    private static final float FADE = 0.28f;

    /** The ceiling on the chance of a rainbow. */
    private static final float BEST_CHANCE = 0.55f;

    private Rainbow() {}

    /** Whether the sun is at an altitude that allows a rainbow at all. */
    public static boolean possible(float sunAltitudeDegrees) {
        // Both bounds exclusive: 2° and 42° allow no bow.
        return sunAltitudeDegrees > 2f && sunAltitudeDegrees < HIGHEST_SUN;
    }

    /**
     * The chance that a shower breaks into a bow: zero when the sun is out of range,
     * otherwise higher for wetter showers and a lower sun.
     */
    public static float chance(float intensity, float sunAltitudeDegrees) {
        if (!possible(sunAltitudeDegrees)) return 0f;

        float wet = Mth.clamp(intensity, 0f, 1f);
        float low = 1f - Mth.clamp(sunAltitudeDegrees / HIGHEST_SUN, 0f, 1f);
        // E.g. intensity 1 with the sun at 21° gives 0.55 × 1 × 0.725 ≈ 0.40.
        return BEST_CHANCE * (0.35f + 0.65f * wet) * (0.45f + 0.55f * low);
    }

    /** How long, in ticks, a bow lasts. */
    public static int lifetime(float random) {
        // The input is clamped to 0–1 first; 0.5 gives 2150 ticks.
        return Math.round(Mth.lerp(Mth.clamp(random, 0f, 1f), SHORTEST, LONGEST));
    }

    /** How strong the bow is at this instant, 0–1, fading in and out smoothly. */
    public static float strength(double nowTick, long startTick, long endTick) {
        // Zero outside the half-open span start to end, and for an empty or reversed span.
        if (endTick <= startTick || nowTick < startTick || nowTick >= endTick) return 0f;

        double through = (nowTick - startTick) / (double) (endTick - startTick);
        double fadedIn = Mth.clamp(through / FADE, 0.0, 1.0);
        double fadedOut = Mth.clamp((1.0 - through) / FADE, 0.0, 1.0);
        double shape = Math.min(fadedIn, fadedOut);
        // Smoothstep of the nearer fade; full strength from 28% to 72% of the life.
        return (float) (shape * shape * (3.0 - 2.0 * shape));
    }
}
