package com.brarora.horizon.client.leaf;

import com.brarora.core.season.Season;

import net.minecraft.util.Mth;

/**
 * How dense the leaves read at a given point in the seasonal cycle, as a
 * fraction of the full canopy. The bare clump is {@link #BARE}.
 * <p>
 * The value depends on both the season and how far through it the world is,
 * so buds opening and leaves falling ramp over the season.
 */
public final class Phenology {
    /** Density floor: the leaf-less skeleton. */
    public static final float BARE = 0.20F;

    /** Spring: buds swell over the first 35% of the season. */
    private static final float SPRING_OPEN_BY = 0.35F;
    /** Autumn: leaves are full for the first half of the season, then fall. */
    private static final float AUTUMN_FALL_FROM = 0.50F;

    private Phenology() {
    }

    /**
     * Density for {@code season} at {@code progress}. A {@code null} season
     * reads full.
     */
    public static float density(Season season, float progress) {
        if (season == null) {
            return 1.0F;
        }
        // Progress outside 0..1 reads as the very start or end of the season.
        float t = Mth.clamp(progress, 0.0F, 1.0F);
        return switch (season) {
            // Halfway through the opening, at t = 0.175, smooth gives 0.5 and density 0.60. From t
            // = 0.35 on it stays 1.
            case SPRING -> Mth.lerp(smooth(t / SPRING_OPEN_BY), BARE, 1.0F);
            case SUMMER -> 1.0F;
            // At t = 0.75, smooth(0.5) = 0.5 gives 0.60. It reaches BARE at t = 1, matching
            // winter.
            case AUTUMN -> t <= AUTUMN_FALL_FROM
                    ? 1.0F
                    : Mth.lerp(smooth((t - AUTUMN_FALL_FROM) / (1.0F - AUTUMN_FALL_FROM)), 1.0F, BARE);
            case WINTER -> BARE;
        };
    }

    /** Smoothstep, so the open and the fall have no kink at their knees. */
    private static float smooth(float t) {
        // The clamp holds t / SPRING_OPEN_BY at 1 past the knee, so spring never overshoots full.
        float clamped = Mth.clamp(t, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
