package com.brarora.horizon.client.perf;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The "Recommended" profile: a settings tune matched to the benchmarked
 * hardware. It sets only the {@link #TUNED} settings; every other setting is
 * left to the preset.
 */
public record RecommendedProfile(Tier tier, boolean gpuBound, Map<String, Object> values) {

    public static final String BLOOM_LEVELS = "lighting.bloom_levels";
    public static final String CLOUD_QUALITY = "clouds.quality";
    public static final String AURORA_STEPS = "atmosphere.aurora_steps";
    public static final String GODRAY_SAMPLES = "lighting.godray_samples";
    public static final String PARTICLE_DENSITY = "atmosphere.particle_density";
    public static final String OFFSCREEN_PARTICLES = "performance.offscreen_particles";
    public static final String CAVE_DUST = "vfx.cave_dust_density";
    public static final String LIGHT_ENGINE = "lighting.light_engine";
    public static final String HELD_LIGHTS = "performance.dynamic_lights_quality";

    /** Hardware tiers, strongest first. */
    public enum Tier {
        ULTRA,
        HIGH,
        MEDIUM,
        LOW,
        MINIMAL;

        public String id() { return name().toLowerCase(Locale.ROOT); }
    }

    /** The setting ids this profile writes. */
    public static final List<String> TUNED = List.of(BLOOM_LEVELS, CLOUD_QUALITY, AURORA_STEPS, GODRAY_SAMPLES, PARTICLE_DENSITY, OFFSCREEN_PARTICLES, CAVE_DUST, LIGHT_ENGINE, HELD_LIGHTS);

    public RecommendedProfile {
        // A copy in an unmodifiable map keeps the record's values fixed and in insertion order,
        // whatever the caller later does to its map.
        values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** The tier from a run's average fps and 1% low. */
    public static Tier tier(float averageFps, float low1) {
        // ULTRA and HIGH need both averages to pass. Example: 250 average with a 1% low of 90
        // gives HIGH. Below HIGH, only the average counts.
        if (averageFps >= 200f && low1 >= 110f) return Tier.ULTRA;
        if (averageFps >= 120f && low1 >= 70f) return Tier.HIGH;
        if (averageFps >= 70f) return Tier.MEDIUM;
        if (averageFps >= 40f) return Tier.LOW;
        return Tier.MINIMAL;
    }

    /** The tier for a score scaled down by ten. */
    public static Tier tierOf(float score) {
        // Example: a score of 1200, divided by ten, is 120, which gives HIGH.
        if (score >= 173f) return Tier.ULTRA;
        if (score >= 105f) return Tier.HIGH;
        if (score >= 60f) return Tier.MEDIUM;
        if (score >= 34f) return Tier.LOW;
        return Tier.MINIMAL;
    }

    /**
     * Ranks GPU and CPU separately from the run's scores: the GPU tier picks
     * the rendering levels, the CPU tier the particle levels, and the weaker
     * of the two names the overall tier. Without both scores it falls back to
     * the timing-based ranking.
     */
    public static RecommendedProfile of(float averageFps, float low1, float cpuMs, float gpuMs, float genesisMs, int cpuScore, int gpuScore) {
        // If either score is zero or negative, the timing-based ranking is used instead.
        if (cpuScore <= 0 || gpuScore <= 0) return of(averageFps, low1, cpuMs, gpuMs, genesisMs);
        Tier gpuTier = tierOf(gpuScore / 10f);
        Tier cpuTier = tierOf(cpuScore / 10f);
        // A higher ordinal is a weaker tier, so the weaker side names the tier. Example: GPU HIGH
        // with CPU LOW gives LOW.
        Tier tier = gpuTier.ordinal() >= cpuTier.ordinal() ? gpuTier : cpuTier;
        boolean gpuBound = gpuScore < cpuScore;
        double[] gpuLevel = level(gpuTier);
        double[] cpuLevel = level(cpuTier);
        // A non-positive average gives a frame time of 0, which skips the sky trim.
        float frameMs = averageFps <= 0f ? 0f : 1000f / averageFps;
        // Example: at 60 fps a frame is about 16.7 ms. Genesis taking 5 ms is 0.3 of it, so clouds
        // and aurora drop by 2.
        if (gpuTier != Tier.ULTRA && frameMs > 0f && genesisMs / frameMs > 0.25f) {
            gpuLevel[1] -= 2;   // clouds
            gpuLevel[2] -= 2;   // aurora
        }
        // The first four levels follow the GPU tier and the last three the CPU tier. The light
        // engine and held lights follow the overall tier.
        return new RecommendedProfile(tier, gpuBound, values(new double[] {
            gpuLevel[0], gpuLevel[1], gpuLevel[2], gpuLevel[3],
            cpuLevel[4], cpuLevel[5], cpuLevel[6],
        }, tier));
    }

    /**
     * Ranks a run from its own timings instead, trimming the rendering levels
     * when GPU-bound or the particle levels when CPU-bound, and clouds and
     * aurora when Genesis takes over a quarter of the frame.
     */
    public static RecommendedProfile of(float averageFps, float low1, float cpuMs, float gpuMs, float genesisMs) {
        Tier tier = tier(averageFps, low1);
        // GPU-bound requires GPU time more than 15% above CPU time. A GPU time of 0 means no GPU
        // timing, so neither trim branch runs.
        boolean gpuBound = gpuMs > 0f && gpuMs > cpuMs * 1.15f;
        float frameMs = averageFps <= 0f ? 0f : 1000f / averageFps;
        boolean skyHeavy = frameMs > 0f && genesisMs / frameMs > 0.25f;
        double[] level = level(tier);
        // ULTRA takes no trims at all.
        boolean ultra = tier == Tier.ULTRA;
        if (!ultra && gpuBound) {
            level[0] -= 1;
            level[1] -= 2;
            level[2] -= 2;
            level[3] -= 4;
        } else if (!ultra && gpuMs > 0f) { // CPU-bound
            // Example: HIGH density 1.0 times 0.85 gives 0.85.
            level[4] *= 0.85; // particle density
            level[5] *= 0.70; // off-screen particles
            level[6] *= 0.80; // cave dust
        }
        if (!ultra && skyHeavy) {
            level[1] -= 2; // clouds
            level[2] -= 2; // aurora
        }
        return new RecommendedProfile(tier, gpuBound, values(level, tier));
    }

    /**
     * @return the per-term levels: bloom, clouds, aurora, godrays, particle
     * density, off-screen particles, cave dust.
     */
    private static double[] level(Tier tier) {
        // A new array is built on every call, so callers may subtract from or scale it in place.
        // Index order must match values().
        return switch (tier) {
            case ULTRA   -> new double[] { 8, 14, 24, 32, 1.3, 0.60, 1.2 };
            case HIGH    -> new double[] { 6, 10, 16, 24, 1.0, 0.35, 1.0 };
            case MEDIUM  -> new double[] { 5, 8, 12, 16, 0.8, 0.25, 0.8 };
            case LOW     -> new double[] { 4, 6, 10, 12, 0.55, 0.15, 0.6 };
            case MINIMAL -> new double[] { 3, 4, 8, 8, 0.35, 0.10, 0.5 };
        };
    }

    /** Writes the levels into their settings, clamped to each setting's range,
     *  plus the light engine and held-light quality for the tier. Fractional
     *  values round to steps of 0.05. */
    private static Map<String, Object> values(double[] level, Tier tier) {
        Map<String, Object> values = new LinkedHashMap<>();
        // The clamp runs before the int cast, so trimmed levels stay in range. Example: MINIMAL
        // clouds 4 minus 2 minus 2 is 0, clamped to 4. Fractional levels truncate toward zero.
        values.put(BLOOM_LEVELS, (int) Math.clamp(level[0], 3.0, 8.0));
        values.put(CLOUD_QUALITY, (int) Math.clamp(level[1], 4.0, 16.0));
        values.put(AURORA_STEPS, (int) Math.clamp(level[2], 8.0, 48.0));
        values.put(GODRAY_SAMPLES, (int) Math.clamp(level[3], 8.0, 48.0));
        values.put(PARTICLE_DENSITY, round(Math.clamp(level[4], 0.1, 3.0)));
        values.put(OFFSCREEN_PARTICLES, round(Math.clamp(level[5], 0.0, 1.0)));
        values.put(CAVE_DUST, round(Math.clamp(level[6], 0.0, 3.0)));
        values.put(LIGHT_ENGINE, switch (tier) {
            case ULTRA -> "CINEMATIC";
            case MINIMAL -> "VANILLA";
            default -> "BALANCED";
        });
        values.put(HELD_LIGHTS, tier == Tier.ULTRA ? "CINEMATIC" : "BALANCED");
        return values;
    }

    private static double round(double value) {
        // Example: 0.2975 times 20 is 5.95, which rounds to 6, giving 0.30.
        return Math.round(value * 20.0) / 20.0;
    }
}
