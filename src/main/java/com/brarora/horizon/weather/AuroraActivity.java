package com.brarora.horizon.weather;

import net.minecraft.util.Mth;

/**
 * How active the aurora is. A short and a long cycle over nights set the
 * level for a night, and two detuned waves over the world clock add a surge
 * on top. None of it carries state between nights — the same night always
 * dims and flares the same way.
 */
public final class AuroraActivity {

    /** Length in nights of the short activity cycle. */
    private static final int SHORT_CYCLE = 3;

    /** Length in nights of the long activity cycle that scales the short one. */
    private static final int LONG_CYCLE = 11;

    /** Ticks per in-game minute of a 24000-tick day (20 minutes). */
    private static final double TICKS_PER_MINUTE = 1200;

    /** The surge's two component periods, in minutes. */
    private static final double SLOW_MINUTES = 7.3;
    private static final double FAST_MINUTES = 2.9;

    /**
     * Power applied to the combined wave, so most of the cycle sits low and
     * the peaks come as short flares.
     */
    private static final double SURGE_SHARPNESS = 2.2;

    /** The range of the surge multiplier. */
    private static final float SURGE_FLOOR = 0.34f;
    private static final float SURGE_PEAK = 1.35f;

    private AuroraActivity() {}

    /**
     * How strong the aurora runs tonight, 0-1: the short cycle, scaled by the
     * long one between 30% and 100%.
     */
    public static float level(long night) {
        float shortCycle = cycle(night, SHORT_CYCLE, 0);
        // The salt shifts the hash index, so the long cycle draws different seeds from the short
        // one. Changing it changes every night's level.
        float longCycle = cycle(night, LONG_CYCLE, 0x1FFF);
        // The long cycle maps to a factor of 0.3–1.0. A night can still read 0 when the short
        // cycle is at 0.
        return Mth.clamp(shortCycle * (0.3f + 0.7f * longCycle), 0.0f, 1.0f);
    }

    /**
     * The surge at this instant: two sines detuned against each other so
     * they beat, shaped into a {@link #SURGE_FLOOR}–{@link #SURGE_PEAK} band.
     * Independent of {@link #level}, so a weak night can still flare.
     * Deterministic from the world clock.
     */
    public static float surge(double epochTick) {
        double minutes = epochTick / TICKS_PER_MINUTE;
        double slow = Math.sin(minutes * Mth.TWO_PI / SLOW_MINUTES);
        double fast = Math.sin(minutes * Mth.TWO_PI / FAST_MINUTES + 1.7);
        // The weights sum to 1, so this stays within 0–1. The clamp below only absorbs rounding.
        double mixed = (0.62 * slow + 0.38 * fast + 1.0) * 0.5;
        double shaped = Math.pow(Mth.clamp(mixed, 0.0, 1.0), SURGE_SHARPNESS);
        // A mixed value of 0.5 gives 0.5^2.2 ≈ 0.22, so a surge of about 0.34 + 1.01 × 0.22 ≈
        // 0.56.
        return (float) (SURGE_FLOOR + (SURGE_PEAK - SURGE_FLOOR) * shaped);
    }

    /**
     * The visible aurora, 0-1. {@code strength} is the base strength (0
     * nothing); a lower {@code level} steepens its curve and dims the result,
     * and {@code surge} scales it.
     */
    public static float visible(float strength, float level, float surge) {
        if (strength <= 0.0f) return 0.0f;
        // Weaker nights raise the exponent, pulling mid strengths down.
        float shaped = (float) Math.pow(strength, 1.0 + 2.0 * (1.0f - level));
        // Level also acts as a brightness dial, from 40% to full.
        return Mth.clamp(shaped * (0.4f + 0.6f * level) * surge, 0.0f, 1.0f);
    }

    private static float cycle(long night, int period, long salt) {
        // floorDiv and floorMod keep negative nights on the same grid as positive ones.
        long index = Math.floorDiv(night, period);
        float fraction = (float) Math.floorMod(night, period) / period;
        // Smoothstep between the two neighbouring seeds keeps each change of
        // mind gradual without a per-night RNG stream.
        float t = fraction * fraction * (3.0f - 2.0f * fraction);
        return Mth.lerp(t, hash(index + salt), hash(index + 1 + salt));
    }

    private static float hash(long index) {
        long mixed = index * -7046029254386353131L;
        mixed ^= mixed >>> 29;
        mixed *= -4658895280553007687L;
        mixed ^= mixed >>> 32;
        // The top 24 bits over 2^24 give a value in [0, 1) that a float holds exactly.
        return (float) (mixed >>> 40) / (1 << 24);
    }
}
