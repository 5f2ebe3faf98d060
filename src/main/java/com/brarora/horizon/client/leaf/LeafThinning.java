package com.brarora.horizon.client.leaf;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * Builds thinned leaf textures by masking pixels out with an ordered dither, biased so that darker
 * pixels are kept longer.
 */
public final class LeafThinning {

    /** How many thinned levels exist below "full". */
    public static final int LEVELS = 4;

    /** 4x4 Bayer threshold matrix. */
    private static final int[] BAYER = {
            0, 8, 2, 10,
            12, 4, 14, 6,
            3, 11, 1, 9,
            15, 7, 13, 5,
    };

    /** How strongly a pixel's darkness protects it from being dithered away. */
    private static final float DARKNESS_WEIGHT = 0.38F;

    private LeafThinning() {}

    /** The fraction of pixels kept at {@code level}. */
    public static float densityOf(int level) {
        // Level 1 keeps 0.36, level 2 keeps 0.52, level 3 keeps 0.68 and level 4 keeps 0.84.
        // Higher levels keep more pixels.
        return 0.2F + 0.8F * (level / 5.0F);
    }

    /**
     * The first level whose density covers {@code density}; {@code 0} (untouched) when it lies in
     * the upper half between the last level and full.
     */
    public static int levelFor(float density) {
        // With four levels the cut-off is 0.84 + 0.16 × 0.5 = 0.92. Densities from 0.92 up draw
        // untouched.
        if (density >= densityOf(LEVELS) + (1 - densityOf(LEVELS)) * 0.5F) {
            return 0;
        }
        for (int level = 1; level <= LEVELS; level++) {
            if (density <= densityOf(level)) {
                return level;
            }
        }
        // Reached for densities between 0.84 and 0.92.
        return LEVELS;
    }

    /**
     * A thinned copy of {@code source} at {@code level}, cropped to be no taller than it is wide.
     */
    public static NativeImage create(NativeImage source, int level) {
        int width = source.getWidth();
        // A texture taller than it is wide, such as a vertical strip of frames, keeps only its top
        // square.
        int height = Math.min(source.getHeight(), width);
        NativeImage out = new NativeImage(width, height, false);
        float keep = densityOf(level);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = source.getPixel(x, y);
                int alpha = (argb >>> 24) & 0xFF;
                // Fully transparent pixels stay empty.
                if (alpha == 0) {
                    out.setPixel(x, y, 0);
                    continue;
                }
                // Ordered dither, lowered for darker pixels so they are kept longer.
                float dither = BAYER[(y & 3) * 4 + (x & 3)] / 16.0F;
                float darkness = 1.0F - luminance(argb);
                // A fully black pixel has its score lowered by 0.38. At level 1 (keep 0.36) it
                // survives wherever the dither is below 0.74.
                float score = dither - darkness * DARKNESS_WEIGHT;
                out.setPixel(x, y, score < keep ? argb : 0);
            }
        }
        return out;
    }

    private static float luminance(int argb) {
        float r = ((argb >> 16) & 0xFF) / 255.0F;
        float g = ((argb >> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        // Rec. 709 luminance weights, applied to the stored channel values as they are.
        return 0.2126F * r + 0.7152F * g + 0.0722F * b;
    }
}
