package com.brarora.horizon.weather;

import net.minecraft.util.Mth;

/** A storm swells, holds, and breaks — never switching on or off. */
public final class StormCurve {

    /** Fraction of the storm's life spent growing into it. */
    public static final float RISE = 0.12f;
    /** Fraction spent dying out again. */
    public static final float FALL = 0.34f;

    /** Intensity below which a storm counts as over. */
    public static final float THRESHOLD = 0.02f;

    private StormCurve() {}

    /** The storm's strength at {@code elapsed} ticks into its {@code total}. */
    public static float intensity(int elapsed, int total) {
        if (total <= 0 || elapsed < 0) return 0f;
        float t = Mth.clamp(elapsed / (float) total, 0f, 1f);
        // The curve ends at exactly zero once elapsed reaches total.
        if (t >= 1f) return 0f;

        // E.g. a 1000-tick storm rises over the first 120 ticks, holds until 660 and falls over
        // the last 340.
        if (t < RISE) return smoothstep(t / RISE);
        if (t > 1f - FALL) return smoothstep((1f - t) / FALL);
        return 1f;
    }

    /** Whether the storm is still in its rise. */
    public static boolean approaching(int elapsed, int total) {
        // total > 0 guards the division; negative elapsed never counts as rising.
        return total > 0 && elapsed >= 0 && elapsed / (float) total < RISE;
    }

    /** Progress through the rise, 0→1; full once the rise is over. */
    public static float approach(int elapsed, int total) {
        if (total <= 0) return 0f;
        // Negative elapsed clamps to 0.
        return Mth.clamp((elapsed / (float) total) / RISE, 0f, 1f);
    }

    private static float smoothstep(float x) {
        float c = Mth.clamp(x, 0f, 1f);
        return c * c * (3f - 2f * c);
    }
}
