package com.brarora.horizon.client.snow;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;

/**
 * Image synthesis behind {@link SnowOverlaySpriteSource}: turns one block
 * texture into the snow overlay for one coverage level (1-4).
 *
 * <p>Three styles. <b>Canopies</b> (leaves) are covered by brightness and an
 * ordered dither, so brighter parts take snow first. <b>Vines</b> use the same
 * rule with reduced coverage. <b>Plants</b> get a cap over the top rows of their
 * solid area, dithered towards its lower edge.
 */
public final class SnowOverlayImages {

    /** Number of snow coverage levels. */
    public static final int LEVELS = 4;

    /** Which snow style a texture gets, decided by its name. */
    public enum Style { CANOPY, VINE, PLANT }

    // 4x4 ordered-dither thresholds; value [y % 4][x % 4].
    private static final int[] BAYER = {
            0, 8, 2, 10,
            12, 4, 14, 6,
            3, 11, 1, 9,
            15, 7, 13, 5
    };

    /** Plant cap depth by level, as a fraction of the plant texture's height. */
    private static final float[] PLANT_DEPTH = {0.0F, 0.18F, 0.30F, 0.45F, 0.60F};
    /** Depth factor for {@code _bottom} textures. */
    private static final float LOWER_HALF_DEPTH_FACTOR = 0.35F;
    /** Vines are covered at most this much. */
    private static final float VINE_MAX_COVER = 0.55F;

    // Snow colour ramp from shaded to lit, per RGB channel.
    private static final int[] SNOW_LIGHT = {246, 249, 252};
    /**
     * t = 0 gives SNOW_SHADE and t = 1 gives SNOW_LIGHT.
     */
    private static final int[] SNOW_SHADE = {174, 186, 200};

    private SnowOverlayImages() {}

    /** Names a texture's snow style: any leaves texture, the vine, or a plant. */
    public static Style styleFor(String textureName) {
        // Checked first, so any name containing "leaves" is a canopy.
        if (textureName.contains("leaves")) return Style.CANOPY;
        return textureName.equals("vine") ? Style.VINE : Style.PLANT;
    }

    /**
     * Builds the overlay for one base texture at one coverage level (1-4): an
     * RGBA image of the base's width, snow in the covered areas and fully
     * transparent elsewhere. Output depends only on the arguments.
     */
    public static NativeImage create(NativeImage base, String textureName, Style style, int level) {
        int width = base.getWidth();
        // Animated textures are stacked frames; only the first frame is used.
        int height = Math.min(base.getHeight(), width);
        NativeImage overlay = new NativeImage(width, height, true);

        boolean[] cover = new boolean[width * height];
        int[] shade = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = base.getPixel(x, y);
                int index = y * width + x;
                // Pixels with alpha below 16 count as empty and never take snow.
                cover[index] = (color >>> 24 & 0xFF) >= 16;
                shade[index] = luminance(color);
            }
        }
        float[] brightness = normalisedBrightness(cover, shade);

        // Bottom textures get a shallower plant cap.
        float plantDepth = PLANT_DEPTH[Math.max(0, Math.min(LEVELS, level))];
        // For example, a level 3 bottom texture gets 0.45 * 0.35 = 0.1575 of the body height.
        if (textureName.endsWith("_bottom")) plantDepth *= LOWER_HALF_DEPTH_FACTOR;

        // Plant caps are measured from the topmost to the bottommost solid row.
        int bodyTop = 0;
        int bodyBottom = height - 1;
        if (style == Style.PLANT) {
            bodyTop = firstSolidRow(cover, width, height, true);
            // A fully transparent texture gives bodyTop = height and bodyBottom = -1, so the check
            // below covers nothing.
            bodyBottom = firstSolidRow(cover, width, height, false);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                int color = snowPixel(brightness[index], x, y);
                boolean snow = cover[index]
                        && bodyTop <= bodyBottom
                        && covered(style, x, y - bodyTop, width, bodyBottom - bodyTop + 1, level, plantDepth, brightness[index]);
                // Uncovered pixels keep the snow colour but are fully transparent.
                overlay.setPixel(x, y, snow ? color : (color & 0x00FFFFFF));
            }
        }
        return overlay;
    }

    /** Luminance normalised between the 5th and 95th percentile of the solid pixels. */
    private static float[] normalisedBrightness(boolean[] cover, int[] shade) {
        int solid = 0;
        int[] values = new int[shade.length];
        for (int i = 0; i < shade.length; i++) {
            if (cover[i]) values[solid++] = shade[i];
        }
        float[] result = new float[shade.length];
        if (solid == 0) return result;

        Arrays.sort(values, 0, solid);
        // 5th and 95th percentile of the sorted solid luminances. With 100 solid pixels these are
        // values[5] and values[95]; with one, both are values[0].
        int low = values[solid * 5 / 100];
        int high = values[Math.min(solid - 1, solid * 95 / 100)];
        // At least 24, so a nearly flat texture is not stretched to full contrast. Values outside
        // the range, including empty pixels, clamp to 0..1.
        float span = Math.max(24, high - low);
        for (int i = 0; i < shade.length; i++) {
            result[i] = Math.max(0.0F, Math.min(1.0F, (shade[i] - low) / span));
        }
        return result;
    }

    private static int luminance(int argb) {
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;
        // The weights sum to 256, so white stays at 255 after the shift.
        return (r * 54 + g * 183 + b * 19) >> 8;
    }

    private static int firstSolidRow(boolean[] cover, int width, int height, boolean fromTop) {
        for (int i = 0; i < height; i++) {
            int y = fromTop ? i : height - 1 - i;
            for (int x = 0; x < width; x++) {
                if (cover[y * width + x]) return y;
            }
        }
        // Returned when no row is solid, so top > bottom.
        return fromTop ? height : -1;
    }

    private static boolean covered(
            Style style, int x, int y, int width, int height, int level, float plantDepth, float brightness) {
        // Dither positions are normalised to a 16-pixel grid so textures of
        // any resolution dither alike.
        int px = x * 16 / width;
        // Uses width for both axes, so the dither grid stays square. floorMod keeps the row index
        // in 0..15.
        int py = Math.floorMod(y * 16 / width, 16);
        // Ranges from 0.03125 (cell 0) to 0.96875 (cell 15).
        float threshold = (BAYER[(py & 3) * 4 + (px & 3)] + 0.5F) / 16.0F;

        if (style != Style.PLANT) {
            // For example, canopy level 2 gives 0.5. Vines reach at most 0.55, so they are never
            // fully covered.
            float fill = (float) level / LEVELS;
            if (style == Style.VINE) fill *= VINE_MAX_COVER;
            if (fill >= 1.0F) return true;
            // Brighter pixels and lower dither thresholds are covered first.
            float score = 0.55F * brightness + 0.45F * (1.0F - threshold);
            // At fill 1.0 every solid pixel is covered (returned above). At smaller fills, only
            // high scores pass.
            return score > 1.0F - fill;
        }

        // Plants: cover rows down to the cap depth, solid near the top and
        // dithered towards the lower edge.
        float top = (y + 0.5F) / height;
        // For example, with height 16 and depth 0.30, row 4 (4.5 / 16 = 0.28) is covered and row 5
        // (0.34) is not.
        if (top > plantDepth) return false;
        // Guards the division when the depth is 0.
        float fraction = (plantDepth <= 0.0F) ? 0.0F : top / plantDepth;
        // The top 55% of the cap is solid. Below that, the allowed threshold falls from 0.99 down
        // to 0 at the cap edge.
        return fraction < 0.55F || threshold < (1.0F - fraction) * 2.2F;
    }

    private static int snowPixel(float brightness, int x, int y) {
        // A small position-based sparkle keeps the snow from looking flat.
        float sparkle = (((x * 31 + y * 17) & 7) - 3.5F) / 255.0F * 3.0F;
        // The sparkle shifts t by at most about ±0.041.
        float t = Math.max(0.0F, Math.min(1.0F, brightness + sparkle));
        return 0xFF000000
                | channel(0, t) << 16 | channel(1, t) << 8 | channel(2, t);
    }

    private static int channel(int index, float t) {
        return Math.round(SNOW_SHADE[index] + (SNOW_LIGHT[index] - SNOW_SHADE[index]) * t);
    }
}
