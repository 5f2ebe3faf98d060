/*
 * Builds small test textures and checks the snow overlays SnowOverlayImages makes from them by
 * counting covered pixels in chosen rectangles. styleFor picks a style from a texture name. create
 * takes the source image, the name, the style and a final amount. The checks show three rules:
 * canopies take snow on their bright pixels first, vines are never fully covered, and plants get a
 * cap only on their top opaque rows.
 */
package com.brarora.horizon.client.snow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.client.snow.SnowOverlayImages.Style;
import com.mojang.blaze3d.platform.NativeImage;

import org.junit.jupiter.api.Test;

class SnowOverlayImagesTest {
    /** Opaque from row {@code from} down, grey brightening from left to right; transparent above. */
    private static NativeImage texture(int from) {
        NativeImage image = new NativeImage(16, 16, true);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // Grey runs from 40 at x = 0 to 220 at x = 15, so the right half is brighter.
                int grey = 40 + x * 12;
                image.setPixel(x, y, y < from ? 0 : 0xFF000000 | grey << 16 | grey << 8 | grey);
            }
        }
        return image;
    }

    private static int snowIn(NativeImage overlay, int x0, int x1, int y0, int y1) {
        int covered = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Any pixel with nonzero alpha counts as snow; the rectangle is half-open,
                // covering x0 to x1 - 1 and y0 to y1 - 1.
                if (overlay.getPixel(x, y) >>> 24 != 0) covered++;
            }
        }
        return covered;
    }

    @Test
    void canopiesTakeSnowOnTheirBrightPartsFirstAndPlantsUnderACap() {
        assertEquals(Style.CANOPY, SnowOverlayImages.styleFor("dark_oak_leaves"));
        assertEquals(Style.VINE, SnowOverlayImages.styleFor("vine"));
        assertEquals(Style.PLANT, SnowOverlayImages.styleFor("fern"));

        NativeImage holed = texture(4);
        // Rows 4 to 15 are opaque, 12 rows of 16, so 192 means every opaque pixel takes snow at
        // amount 4 and no transparent one does.
        assertEquals(16 * 12, snowIn(SnowOverlayImages.create(holed, "oak_leaves", Style.CANOPY, 4), 0, 16, 0, 16));
        NativeImage light = SnowOverlayImages.create(texture(0), "oak_leaves", Style.CANOPY, 1);
        assertTrue(snowIn(light, 8, 16, 0, 16) > snowIn(light, 0, 8, 0, 16));
        // At amount 1, fewer than half of the 256 pixels are covered, so light snow is partial.
        assertTrue(snowIn(light, 0, 16, 0, 16) < 128);
        assertTrue(snowIn(SnowOverlayImages.create(texture(0), "vine", Style.VINE, 4), 0, 16, 0, 16) < 256);

        NativeImage fern = SnowOverlayImages.create(texture(0), "fern", Style.PLANT, 2);
        // Amount 2 fills the whole top row but leaves everything from row 5 down bare.
        assertEquals(16, snowIn(fern, 0, 16, 0, 1));
        assertEquals(0, snowIn(fern, 0, 16, 5, 16));

        assertTrue(snowIn(SnowOverlayImages.create(texture(0), "tall_grass_top", Style.PLANT, 4), 0, 16, 5, 6) > 0);
        // The top half of tall grass gets snow in row 5, while the bottom half gets none from row
        // 4 down.
        assertEquals(0, snowIn(SnowOverlayImages.create(texture(0), "tall_grass_bottom", Style.PLANT, 4), 0, 16, 4, 16));

        NativeImage low = SnowOverlayImages.create(texture(8), "short_grass", Style.PLANT, 1);
        // With the first opaque row at 8, the cap sits on row 8 and skips the transparent rows
        // above; rows 10 and below stay bare.
        assertEquals(0, snowIn(low, 0, 16, 0, 8));
        assertEquals(16, snowIn(low, 0, 16, 8, 9));
        assertEquals(0, snowIn(low, 0, 16, 10, 16));
    }
}
