package com.brarora.horizon.weather;

import com.brarora.core.season.Season;

import net.minecraft.util.Mth;

/**
 * A fog day: a morning bank that burns off before noon. Whether a day is
 * foggy comes from a per-day hash against a seasonal chance; the life cycle
 * inside a foggy day is fixed: bank in after dawn, hold at thickest through
 * the morning, then lift.
 */
public final class FogDay {

    /** Chance that a day turns foggy, per season. */
    private static final float SPRING_CHANCE = 0.20f;
    private static final float SUMMER_CHANCE = 0.06f;
    private static final float AUTUMN_CHANCE = 0.26f;
    private static final float WINTER_CHANCE = 0.09f;

    /** Day fractions of the fog window: bank in, hold, burn off. */
    private static final float START = 0.06f;
    private static final float PEAK_FROM = 0.22f;
    private static final float PEAK_TO = 0.30f;
    private static final float END = 0.40f;

    /** Fog strength at the thickest point of the bank. */
    private static final float DEPTH = 1.35f;

    private FogDay() {}

    /**
     * Whether {@code dayIndex} is a fog day at all. Driven by a scrambled
     * {@code dayIndex} so probabilities are uniform across the bit range.
     */
    public static boolean isFoggy(long dayIndex, Season season) {
        // The same day index always gives the same answer. In autumn, about 26% of days come out
        // foggy.
        return scramble(dayIndex) < chanceFor(season);
    }

    /**
     * The fog strength at {@code dayProgress}: 0 off fog days and outside the
     * fog window, rising to {@link #DEPTH} through the morning hold and back
     * to 0 at the window's end.
     */
    public static float strength(long dayIndex, double dayProgress, Season season) {
        if (!isFoggy(dayIndex, season)) return 0.0f;
        // DEPTH is above 1, so callers receive strengths of up to 1.35.
        return DEPTH * shape((float) dayProgress);
    }

    /**
     * The rise-hold-fall envelope on its own, 0-1. Every fog strength is
     * {@code DEPTH} times this on a foggy day.
     */
    public static float shape(float dayProgress) {
        if (dayProgress <= START || dayProgress >= END) return 0.0f;
        // Progress 0.14 is halfway through the rise, which gives smooth(0.5) = 0.5.
        if (dayProgress < PEAK_FROM) return smooth((dayProgress - START) / (PEAK_FROM - START));
        if (dayProgress <= PEAK_TO) return 1.0f;
        // The fall is continuous with the hold, since t = 0 gives 1.
        float t = (dayProgress - PEAK_TO) / (END - PEAK_TO);
        // The extra (1 − t) factor makes the lift steeper than the rise. Halfway through the fall,
        // 0.5 × 0.5 gives 0.25.
        return smooth(1.0f - t) * (1.0f - t);
    }

    /** The middle of the PEAK_FROM–PEAK_TO hold, where the bank is thickest. */
    public static float peakOfDay() {
        // This is 0.26 of the day.
        return (PEAK_FROM + PEAK_TO) * 0.5f;
    }

    /** The day fractions of the fog window: start, hold start, hold end, end. */
    public static float[] window() {
        // Each call returns a fresh array, so changes made by a caller do not touch the constants.
        return new float[] {START, PEAK_FROM, PEAK_TO, END};
    }

    private static float chanceFor(Season season) {
        // There is no default branch, so a new season must get a chance here before this compiles.
        return switch (season) {
            case SPRING -> SPRING_CHANCE;
            case SUMMER -> SUMMER_CHANCE;
            case AUTUMN -> AUTUMN_CHANCE;
            case WINTER -> WINTER_CHANCE;
        };
    }

    /** splitmix64 finalizer, mapped to [0, 1). */
    private static float scramble(long dayIndex) {
        long hash = dayIndex * -7046029254386353131L;
        hash ^= hash >>> 29;
        hash *= -4658895280553007687L;
        hash ^= hash >>> 32;
        return (float) (hash >>> 11) / (1L << 53);
    }

    private static float smooth(float t) {
        t = Mth.clamp(t, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }
}
