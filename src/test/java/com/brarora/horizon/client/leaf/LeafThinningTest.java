/*
 * Tests leaf thinning: densityOf maps a thinning level to the fraction of pixels kept, levelFor
 * maps a density back to a level, and create builds a sparser texture from a leaf image.
 */
package com.brarora.horizon.client.leaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import org.junit.jupiter.api.Test;

class LeafThinningTest {
    /**
     * Counts pixels that are not 0 over all rows in columns x0 inclusive to x1 exclusive.
     */
    private static int kept(NativeImage image, int x0, int x1) {
        int kept = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = x0; x < x1; x++) {
                if (image.getPixel(x, y) != 0) kept++;
            }
        }
        return kept;
    }

    @Test
    void densityPicksTheThinningLevel() {
        assertEquals(0.36f, LeafThinning.densityOf(1), 1e-6);
        assertEquals(0.84f, LeafThinning.densityOf(4), 1e-6);
        assertEquals(0, LeafThinning.levelFor(1f));
        // 0.92 and above need no thinning and give level 0, while 0.9 already picks level 4.
        assertEquals(0, LeafThinning.levelFor(0.92f));
        assertEquals(4, LeafThinning.levelFor(0.9f));
        assertEquals(2, LeafThinning.levelFor(0.37f));
        assertEquals(1, LeafThinning.levelFor(Phenology.BARE));
    }

    @Test
    void thinningKeepsDarkPixelsLongerAndNeverFillsHoles() {
        // The source is 16 wide and 32 tall: columns 0-3 transparent, 4-9 opaque black, 10-15
        // opaque white.
        NativeImage leaves = new NativeImage(16, 32, true);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 16; x++) {
                leaves.setPixel(x, y, x < 4 ? 0 : x < 10 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        NativeImage sparse = LeafThinning.create(leaves, 1);
        assertEquals(16, sparse.getHeight());
        // Transparent columns stay empty, black columns keep more pixels than white ones, and
        // level 4 keeps more than level 1 across the opaque columns.
        assertEquals(0, kept(sparse, 0, 4));
        assertTrue(kept(sparse, 4, 10) > kept(sparse, 10, 16));
        assertTrue(kept(LeafThinning.create(leaves, 4), 4, 16) > kept(sparse, 4, 16));
    }
}
