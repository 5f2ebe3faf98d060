package com.brarora.horizon.client.render;

/**
 * The pure maths behind the bloom pyramid, kept separate from the GL machinery so it can be
 * unit-tested on its own.
 */
public final class BloomPyramid {

    /** The most bloom levels kept alive. */
    public static final int MAX_LEVELS = 8;

    /** Stop halving once a level would be smaller than this. */
    private static final int MIN_SIZE = 2;

    private BloomPyramid() {
    }

    /**
     * How many pyramid levels to build: at most {@link #MAX_LEVELS}, but never more than the
     * screen can actually hold. Inputs are clamped rather than trusted, and at least one level is returned.
     */
    public static int levels(final int width, final int height, final int wanted) {
        // An out-of-range {@code wanted} is pulled into 1..8.
        final int limit = Math.clamp(wanted, 1, MAX_LEVELS);
        int built = 0;
        // Both axes are checked. Example: 64x16 gives heights 8, 4, 2, then 1, so 3 levels are
        // built.
        while (built < limit && size(width, built) >= MIN_SIZE && size(height, built) >= MIN_SIZE) {
            built++;
        }
        // Below 4 pixels on either side no level passes, but one level is still returned.
        return Math.max(built, 1);
    }

    /**
     * Side length of pyramid level {@code level}: the full size halved {@code level + 1} times.
     * Anchored to the full size so rounding error cannot accumulate, and floored at 1 so a tiny screen
     * never yields a zero-sized target.
     */
    public static int size(final int full, final int level) {
        // Level 0 is already half resolution: 1920 gives 960, 480, 240 and so on.
        return Math.max(1, full >> (level + 1));
    }

    /**
     * The strength the composite samples each level with, normalised by the level count so the total
     * glow does not grow with the number of levels.
     */
    public static float composite(final float intensity, final int levels) {
        // Example: intensity 1 spread over 6 levels samples each one at 0.4.
        return intensity * 2.4f / Math.max(levels, 1);
    }
}
