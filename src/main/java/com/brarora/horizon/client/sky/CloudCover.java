package com.brarora.horizon.client.sky;

/**
 * How much sky is covered, and in what, for one frame. Every coverage field is in 0..1 and already
 * multiplied by the caller's scale. Pure math, no client types; {@link #of} maps weather and
 * humidity onto cloud character, and {@link #towards} eases between snapshots.
 *
 * <ul>
 *   <li>{@code cirrus}  - thin high streaks.</li>
 *   <li>{@code cumulus} - broken fair-weather fields.</li>
 *   <li>{@code stratus} - the overcast deck.</li>
 *   <li>{@code mist}    - low mist.</li>
 *   <li>{@code darkness} - 0..1 dimming of the sky, driven by rain and thunder.</li>
 *   <li>{@code baseDrop} - how far the deck undersides hang lower; 0 without thunder.</li>
 * </ul>
 */
public record CloudCover(float cirrus, float cumulus, float stratus, float mist, float darkness, float baseDrop) {

    public static final CloudCover NONE = new CloudCover(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

    private static final long SALT = 0x2545F4914F6CDD1DL;

    /**
     * Cloudiness (0 cloudless, 1 total overcast) at the given epoch day. The value comes from
     * half-day cells, smoothly interpolated between neighbouring cells.
     */
    public static float cloudiness(double epochDays) {
        // Two cells per day: epochDays 1.25 gives slot 2.5, so index 2 and t 0.5.
        double slot = epochDays * 2.0;
        // floor rather than a plain cast, so negative days fall into the cell below instead of
        // rounding toward zero.
        long index = (long) Math.floor(slot);
        double t = slot - index;
        // Hermite easing has zero slope at both cell edges, so the curve has no kinks between
        // cells; t 0.5 stays 0.5.
        double eased = t * t * (3.0 - 2.0 * t);
        return (float) (slotValue(index) + (slotValue(index + 1L) - slotValue(index)) * eased);
    }

    /**
     * One stateless cell value in [0, 1]: the slot is hashed (splitmix64 finalizer) so neighbouring
     * slots are uncorrelated, then skewed toward clear by the power.
     */
    private static double slotValue(long slot) {
        long z = slot * 0x9E3779B97F4A7C15L + SALT;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        // The top 53 bits scaled by 2^-53 give an exact double in [0, 1).
        double unit = (z >>> 11) * (1.0 / (1L << 53));
        // An exponent above 1 pulls mid values down, so 0.5 becomes about 0.45.
        return Math.pow(unit, 1.15);
    }

    /** Cloud character from the day's cloudiness, rain, thunder, humidity and dry spell. */
    public static CloudCover of(float cloudiness, float rain, float thunder, float humidity,
            float dryDays, float scale, boolean lowClouds, boolean cirrusOn) {
        // The drought cap of 0.45 is reached after 5.4 dry days, so a dry spell removes at most
        // 45% of the cloudiness.
        float drought = Math.clamp(dryDays / 12.0F, 0.0F, 0.45F);
        float sky = Math.clamp(cloudiness * (1.0F - drought) + (humidity - 0.5F) * 0.25F, 0.0F, 1.0F);

        // Cumulus builds up to 0.62 and then fades as the sky heads for overcast; it stays at full
        // strength for sky between 0.62 and 0.72.
        float cumulus = 0.62F * smoothstep(0.26F, 0.62F, sky) * (1.0F - smoothstep(0.72F, 0.95F, sky));
        float stratus = 0.88F * smoothstep(0.62F, 0.92F, sky);
        float cirrus = 0.22F + 0.40F * smoothstep(0.05F, 0.40F, sky);
        // With drought at most 0.45 this factor never drops below 0.28, so mist stays positive.
        float mist = (0.12F + 0.36F * humidity) * (1.0F - drought * 1.6F);
        float darkness = 0.0F;
        float drop = 0.0F;

        if (rain > 0.02F) {
            stratus = Math.max(stratus, 0.55F + 0.45F * rain);
            cumulus *= 1.0F - rain;
            mist += 0.40F * rain;
            darkness = 0.35F * rain;
        }
        if (thunder > 0.02F) {
            stratus = Math.max(stratus, thunder);
            darkness = Math.max(darkness, 0.88F * thunder);
            drop = 45.0F * thunder;
        }
        // This runs after rain and thunder have raised stratus, so cirrus fades under the final
        // deck and vanishes at full overcast.
        cirrus *= 1.0F - stratus;

        return new CloudCover(
                cirrusOn ? scaled(cirrus, scale) : 0.0F,
                scaled(cumulus, scale),
                scaled(stratus, scale),
                lowClouds ? scaled(mist, scale) : 0.0F,
                Math.clamp(darkness, 0.0F, 1.0F),
                drop);
    }

    /** Ease toward {@code target} by the fraction {@code step}. */
    public CloudCover towards(CloudCover target, float step) {
        // step 0 keeps this snapshot and 1 yields the target. step is not clamped, so values
        // outside 0..1 overshoot.
        return new CloudCover(
                cirrus + (target.cirrus - cirrus) * step,
                cumulus + (target.cumulus - cumulus) * step,
                stratus + (target.stratus - stratus) * step,
                mist + (target.mist - mist) * step,
                darkness + (target.darkness - darkness) * step,
                baseDrop + (target.baseDrop - baseDrop) * step);
    }

    /** Whether any cloud deck is worth drawing at all. */
    public boolean any() {
        return cirrus > 0.01F || cumulus > 0.01F || stratus > 0.01F || mist > 0.01F;
    }

    private static float scaled(float value, float scale) {
        return Math.clamp(value * scale, 0.0F, 1.0F);
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // edge0 and edge1 must differ, or the division is undefined.
        float t = Math.clamp((x - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
