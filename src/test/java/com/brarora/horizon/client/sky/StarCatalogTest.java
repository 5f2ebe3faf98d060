/*
 * Builds the star catalogue from a fixed seed and checks that it is repeatable. It then checks
 * each part: the named list up front, the generated band after it, and the helpers for magnitude
 * classes, fading, colour and direction.
 */
package com.brarora.horizon.client.sky;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.client.sky.StarCatalog.Star;

import java.util.List;

import org.junit.jupiter.api.Test;

class StarCatalogTest {
    @Test
    void theCatalogueIsRepeatableCrowdsTheGalacticPlaneAndFadesInByClass() {
        List<Star> stars = StarCatalog.build(42L, 3000);
        assertEquals(stars, StarCatalog.build(42L, 3000));
        // The named catalogue comes first, so its first entry is the brightest named star, at
        // magnitude -1.46.
        Star sirius = stars.getFirst();
        assertTrue(sirius.named() && sirius.magnitude() == -1.46f && sirius.magnitudeClass() == StarCatalog.CLASS_BRIGHT);
        List<Star> band = stars.subList(StarCatalog.catalogueSize(), stars.size());
        assertEquals(3000, band.size());
        // More than 30% of the 3000 generated stars must lie within 0.24 of the galactic plane,
        // which shows that the band crowds there.
        long near = band.stream().filter(s -> Math.abs(StarCatalog.galacticLatitude(s.x(), s.y(), s.z())) < 0.24).count();
        assertTrue(near > 0.3 * band.size(), "only " + near + " near the plane");
        assertTrue(band.stream().allMatch(s -> s.magnitude() >= 2.6f && s.magnitude() <= 6.5f));

        assertEquals(StarCatalog.CLASS_MID, StarCatalog.classOf(2.3f));
        assertEquals(StarCatalog.CLASS_FAINT, StarCatalog.classOf(4.2f));
        // At 0.105 the mid class is half visible, while the faint class is still wholly hidden at
        // 0.1.
        assertEquals(0.5f, StarCatalog.classVisibility(StarCatalog.CLASS_MID, 0.105f), 1e-5);
        assertEquals(0f, StarCatalog.classVisibility(StarCatalog.CLASS_FAINT, 0.1f));
        assertEquals(0xEDF0F4, StarCatalog.colourOf(0.3));
        // colourOf gives the same colour for 1.9 as for 9.
        assertEquals(StarCatalog.colourOf(1.9), StarCatalog.colourOf(9));
        assertArrayEquals(new float[] {-1, 0, 0}, StarCatalog.direction(5, 90), 1e-6f);
    }
}
