/*
 * Checks the sun and planet positions and the brightness scale from PlanetEphemeris against how
 * the real sky behaves. The first test samples sight over whole years and keeps the extreme
 * readings. The second pins exact values for how sunLongitude wraps and how intensity is clamped.
 */
package com.brarora.horizon.client.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.client.sky.PlanetEphemeris.Planet;
import com.brarora.horizon.client.sky.PlanetEphemeris.Sighting;

import org.junit.jupiter.api.Test;

class PlanetEphemerisTest {
    @Test
    void venusStaysNearTheSunWhileMarsReachesOppositionAtItsClosest() {
        double widest = 0;
        // Eight years in steps of 0.005 year (about 1.8 days) give 1600 samples, enough to catch
        // Venus near each of its widest swings from the sun on either side.
        for (double years = 0; years < 8; years += 0.005) {
            widest = Math.max(widest, Math.abs(PlanetEphemeris.sight(Planet.VENUS, years).elongation()));
        }
        assertTrue(widest > 45 && widest < 48, "Venus strays to " + widest);

        Sighting closest = PlanetEphemeris.sight(Planet.MARS, 0);
        Sighting farthest = closest;
        // 2.2 years spans one full cycle of Mars passing Earth, so both the nearest and the
        // farthest sample fall inside the window.
        for (double years = 0; years < 2.2; years += 0.002) {
            Sighting mars = PlanetEphemeris.sight(Planet.MARS, years);
            if (mars.distance() < closest.distance()) closest = mars;
            if (mars.distance() > farthest.distance()) farthest = mars;
        }
        // An elongation near ±180 means opposite the sun and one near 0 means beside it; the
        // nearest Mars must also be brighter by more than two magnitudes.
        assertTrue(Math.abs(closest.elongation()) > 170, "opposition at " + closest.elongation());
        assertTrue(Math.abs(farthest.elongation()) < 10, "conjunction at " + farthest.elongation());
        assertTrue(closest.magnitude() < farthest.magnitude() - 2);
    }

    @Test
    void theSunsLongitudeWrapsIntoOneTurnAndBrightnessIsBounded() {
        // One year is a full turn: a quarter year back subtracts 90 (190.464), three years back
        // lands on the start again, and a quarter year forward gives 370.464, which wraps to
        // 10.464.
        assertEquals(280.464, PlanetEphemeris.sunLongitude(0), 1e-9);
        assertEquals(190.464, PlanetEphemeris.sunLongitude(-0.25), 1e-9);
        assertEquals(280.464, PlanetEphemeris.sunLongitude(-3), 1e-9);
        assertEquals(10.464, PlanetEphemeris.sunLongitude(0.25), 1e-9);
        // Intensity is capped at 1.4 for very bright magnitudes and floored at 0.25 for faint
        // ones.
        assertEquals(1.254f, PlanetEphemeris.intensity(-4.4), 1e-6);
        assertEquals(1.4f, PlanetEphemeris.intensity(-12));
        assertEquals(0.25f, PlanetEphemeris.intensity(3));
    }
}
