package com.brarora.horizon.client.color;

import com.brarora.core.season.Season;

import org.jspecify.annotations.Nullable;

/**
 * What leaves, vines and grass look like at each point of the year.
 *
 * <h2>Blended from vanilla</h2>
 *
 * Every seasonal colour is a mix from the block's vanilla colour toward a season target, so the vanilla
 * variation between biomes carries through.
 *
 * <h2>It blends at both joins</h2>
 *
 * Within the last and the first quarter of a season the colour cross-fades with the neighbouring season:
 * the outgoing quarter covers the first half of the turn, the incoming quarter the second half. Trees turn
 * patch by patch, each patch starting at its own point in the window; grass and evergreens turn evenly.
 *
 * <h2>The intensity contract</h2>
 *
 * At intensity {@code 0} the vanilla colour is returned; at {@code 1} the full seasonal colour; in between,
 * a mix of the two.
 */
public final class SeasonalPalette {

    /** The share of a season, at either end, spent cross-fading with its neighbour. */
    private static final float CROSS_FADE = 0.25F;

    /**
     * How much of the turnover window a single patch takes to turn.
     *
     * <p>Each patch starts its turn at its own point within the rest of the window, so the turnover moves
     * across the canopy instead of landing all at once.
     */
    private static final float PATCH_TURN = 0.33F;

    /** Autumn's faded tone that late-autumn leaves settle toward. */
    private static final int AUTUMN_FADED = 0x8A6A42;
    /** Spring's fresh young green. */
    private static final int SPRING_FRESH = 0x7CC94A;
    /** The deeper summer green. */
    private static final int SUMMER_LUSH = 0x4FA32B;

    /** Per-patch autumn targets, chosen by {@link #autumnPatch} for clumpy variation. */
    private static final int[] AUTUMN_BROADLEAF = {
            0xE07B24, // deep orange
            0xC8431C, // red-orange
            0xE3AE2C, // warm yellow-gold
            0xB0622A, // brown-bronze
            0xD8561E  // burnt orange
    };

    /** The birch’s own autumn — yellow rather than orange. */
    private static final int AUTUMN_BIRCH = 0xE8C236;

    /** The grass and frost targets: green → gold (autumn) → frosted (winter). */
    private static final int AUTUMN_GRASS = 0xB39E58;
    private static final int WINTER_FROST = 0xE8EEF1;

    /** An evergreen’s winter: a light frosting over its own green. */
    private static final int WINTER_EVERGREEN = 0xD2DEE2;

    /** Winter grass: a pale, dry frosted tone. */
    private static final int WINTER_GRASS = 0xBFC4B5;

    /** Vines: a red-brown autumn, then a dull brown winter. */
    private static final int AUTUMN_VINE = 0xA8482C;
    private static final int WINTER_VINE = 0x6F6A4E;

    public enum Kind {
        /** Oak, jungle, acacia, dark oak, mangrove. */
        BROADLEAF,
        /** Birch alone — it goes yellow rather than orange. */
        BIRCH,
        /** Spruce — keeps its green through autumn, frosted in winter. */
        EVERGREEN,
        /** Grass block, short grass, tall grass, fern, large fern, potted fern and bush. */
        GRASS,
        /** Vines — red-brown in autumn, dull brown in winter. */
        VINE
    }

    private SeasonalPalette() {}

    /**
     * @param vanilla the colour the block would have produced — what every seasonal colour is mixed from
     * @param x world position, used only to break the canopy into patches
     */
    public static int apply(final int vanilla, final Kind kind, final int x, final int y, final int z,
                            @Nullable final Season season, final float progress, final float intensity) {
        // At intensity 0 or below the vanilla colour is returned, as the intensity contract
        // requires.
        if (season == null || intensity <= 0F) {
            return vanilla;
        }

        // Every seasonal colour is mixed from the ORIGINAL vanilla colour, never a shifted one.
        int seasonal = colourFor(vanilla, kind, x, y, z, season, progress);

        // This is the last quarter and the first half of the turn. Progress 0.875 gives t 0.5 and
        // u 0.25, heading toward the next season at progress 0.
        if (progress > 1 - CROSS_FADE) {
            final int next = colourFor(vanilla, kind, x, y, z, season.next(), 0F);
            final float t = (progress - (1 - CROSS_FADE)) / CROSS_FADE;
            seasonal = turn(kind, x, y, z, seasonal, next, 0.5F * t);
        } else if (progress < CROSS_FADE) {
            // This is the first quarter and the second half of the turn. At progress 0, u is 0.5
            // between the previous season at progress 1 and this one at 0. The outgoing quarter
            // ends at those same inputs, so the colour does not jump at the join.
            final int previous = colourFor(vanilla, kind, x, y, z, previous(season), 1F);
            final float t = progress / CROSS_FADE;
            seasonal = turn(kind, x, y, z, previous, seasonal, 0.5F + 0.5F * t);
        }

        // Between 0 and 1 the result mixes back toward vanilla; intensity 0.5 gives halfway.
        return intensity >= 1F ? seasonal : mix(vanilla, seasonal, intensity);
    }

    /**
     * The crossing between two seasons: a smooth ramp for grass and evergreens, and a <b>delayed</b> one
     * for the other kinds, so each patch turns at its own point in the window.
     */
    private static int turn(final Kind kind, final int x, final int y, final int z,
                            final int from, final int to, final float u) {
        if (kind == Kind.GRASS || kind == Kind.EVERGREEN) {
            return mix(from, to, smoothstep(u));
        }
        // Starts fall in [0, 0.67), and each patch takes 0.33 of the window. Phase 0.5 starts at u
        // 0.335 and is fully turned by 0.665, and even the latest patch finishes by u 1.
        final float start = patchPhase(x, y, z) * (1F - PATCH_TURN);
        return mix(from, to, smoothstep((u - start) / PATCH_TURN));
    }

    /**
     * Where in the window a patch starts turning, 0–1.
     *
     * <p>Patches are 3 blocks across and 4 blocks tall, so neighbouring leaves turn together.
     */
    private static float patchPhase(final int x, final int y, final int z) {
        // Floor, not truncate, so patches keep their size across the negative coordinates.
        long hash = Math.floorDiv(x, 3) * 0x9E3779B1L
                ^ Math.floorDiv(z, 3) * 0x85EBCA77L
                ^ Math.floorDiv(y, 4) * 0xC2B2AE3DL;
        // Scramble the bits, then take the top 53 as a fraction in [0, 1).
        hash ^= hash >>> 29;
        // Mixes the bits so neighbouring patches get unrelated phases.
        hash *= 0xBF58476D1CE4E5B9L;
        hash ^= hash >>> 32;
        // The top 53 bits over 2^53 give a fraction in [0, 1).
        return (float) ((hash >>> 11) / 0x1p53);
    }

    // ------------------------------------------------------------------
    // The four seasons
    // ------------------------------------------------------------------

    private static int colourFor(final int vanilla, final Kind kind, final int x, final int y, final int z,
                                 final Season season, final float progress) {
        return switch (season) {
            // Spring freshens toward a young green over its first 70 %; evergreens stay as they are.
            case SPRING -> switch (kind) {
                // At progress 0.35, smoothstep(0.5) is 0.5, so the mix is 0.16. From 0.7 on it
                // holds at 0.28.
                case BIRCH -> mix(vanilla, SPRING_FRESH, 0.04F + 0.24F * smoothstep(progress / 0.7F));
                case EVERGREEN -> vanilla;
                case GRASS -> mix(vanilla, SPRING_FRESH, 0.06F + 0.16F * smoothstep(progress / 0.7F));
                case VINE -> mix(vanilla, SPRING_FRESH, 0.04F + 0.24F * smoothstep(progress / 0.7F));
                case BROADLEAF -> mix(vanilla, SPRING_FRESH, 0.04F + 0.24F * smoothstep(progress / 0.7F));
            };
            // Summer holds one fixed mix, 16 % toward the lush green, for the whole season.
            case SUMMER -> kind == Kind.EVERGREEN ? vanilla : mix(vanilla, SUMMER_LUSH, 0.16F);

            // Autumn colours up over its first half, and the leaves fade toward a dull tone over its last 45 %.
            case AUTUMN -> {
                // Reddening is full by progress 0.5. The fade only starts at 0.55 and is complete
                // at 1.
                final float reddening = smoothstep(progress / 0.5F);
                final float fade = smoothstep((progress - 0.55F) / 0.45F);

                yield switch (kind) {
                    // At progress 1, broadleaf sits 0.85 of the way to a target that is half its
                    // patch colour and half the faded tone.
                    case BROADLEAF -> mix(vanilla,
                            mix(autumnPatch(x, y, z), AUTUMN_FADED, 0.5F * fade),
                            0.25F + 0.6F * reddening);
                    case BIRCH -> mix(vanilla,
                            mix(AUTUMN_BIRCH, AUTUMN_FADED, 0.45F * fade),
                            0.3F + 0.6F * reddening);
                    case EVERGREEN -> vanilla;
                    case GRASS -> mix(vanilla, AUTUMN_GRASS, 0.2F + 0.4F * reddening);
                    case VINE -> mix(vanilla, AUTUMN_VINE, 0.2F + 0.5F * reddening);
                };
            }

            // Winter holds one frosted colour per kind for the whole season.
            case WINTER -> switch (kind) {
                case BROADLEAF -> mix(vanilla, WINTER_FROST, 0.88F);
                case BIRCH -> mix(vanilla, WINTER_FROST, 0.92F);
                case EVERGREEN -> mix(vanilla, WINTER_EVERGREEN, 0.4F);
                case GRASS -> mix(vanilla, WINTER_GRASS, 0.55F);
                case VINE -> mix(vanilla, WINTER_VINE, 0.6F);
            };
        };
    }

    private static Season previous(final Season season) {
        final Season[] seasons = Season.valuesView();
        // Adding the length keeps the index non-negative, so the first season wraps to the last.
        return seasons[(season.ordinal() + seasons.length - 1) % seasons.length];
    }

    /**
     * Picks an autumn target for the patch this block belongs to.
     *
     * <p>Hashing the patch rather than following a gradient keeps the colours clumped per patch instead
     * of banded across the grove.
     */
    private static int autumnPatch(final int x, final int y, final int z) {
        // This uses the same 3×4 patch grid as patchPhase, so a patch takes one colour and turns
        // as one.
        final long patch = Math.floorDiv(x, 3) * 73856093L
                ^ Math.floorDiv(z, 3) * 19349663L
                ^ Math.floorDiv(y, 4) * 83492791L;
        // floorMod keeps the index in 0–4 even when the hash is negative.
        return AUTUMN_BROADLEAF[Math.floorMod(patch, AUTUMN_BROADLEAF.length)];
    }

    // ------------------------------------------------------------------
    // Colour maths
    // ------------------------------------------------------------------

    /** Linear per-channel blend from {@code a} to {@code b}, keeping {@code a}'s alpha. */
    static int mix(final int a, final int b, final float t) {
        // t is clamped, so callers may pass ramps that run outside 0–1.
        final float clamped = Math.max(0F, Math.min(1F, t));
        final int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * clamped);
        final int g = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * clamped);
        final int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * clamped);
        return (a & 0xFF000000) | (r << 16) | (g << 8) | bl;
    }

    private static float smoothstep(final float t) {
        final float x = Math.max(0F, Math.min(1F, t));
        // 0.5 maps to 0.5 and 0.25 to about 0.156; the slope is flat at both ends.
        return x * x * (3F - 2F * x);
    }
}
