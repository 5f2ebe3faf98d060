/*
 * Checks StormCurve on a 1000-tick storm: intensity rises from 0 to 1 over ticks 0 to 120, holds
 * at 1 to tick 660, then falls to 0 at the end, while approach tracks only the rise.
 */
package com.brarora.horizon.weather;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StormCurveTest {
    @Test
    void stormSwellsHoldsAndBreaksWithinItsSpan() {
        int total = 1000;
        // Starting below zero lets tick 0's value of 0 pass the non-decreasing check.
        float last = -1f;
        for (int t = 0; t <= 120; t++) {
            float now = StormCurve.intensity(t, total);
            assertTrue(now >= last && now <= 1f, "rise at " + t);
            last = now;
        }
        assertEquals(0f, StormCurve.intensity(0, total));
        assertEquals(0.5f, StormCurve.intensity(60, total), 1e-6f);
        for (int t = 120; t <= 660; t += 30) assertEquals(1f, StormCurve.intensity(t, total), "hold at " + t);
        for (int t = 661; t < total; t++) {
            float now = StormCurve.intensity(t, total);
            assertTrue(now <= last && now > 0f, "fall at " + t);
            last = now;
        }
        // 830 is midway between 660 and 1000, so the fall is at half there.
        assertEquals(0.5f, StormCurve.intensity(830, total), 1e-6f);
        assertEquals(0f, StormCurve.intensity(total, total));
        assertEquals(0f, StormCurve.intensity(total + 5, total));
        assertEquals(0f, StormCurve.intensity(-1, total));
        assertEquals(0f, StormCurve.intensity(10, 0));
    }

    @Test
    void approachRunsThroughTheRiseOnly() {
        assertEquals(0f, StormCurve.approach(0, 1000));
        assertEquals(0.5f, StormCurve.approach(60, 1000), 1e-6f);
        assertEquals(1f, StormCurve.approach(120, 1000), 1e-6f);
        assertEquals(1f, StormCurve.approach(900, 1000));
        assertEquals(0f, StormCurve.approach(-50, 1000));
        assertEquals(0f, StormCurve.approach(50, 0));
        assertTrue(StormCurve.approaching(0, 1000));
        assertTrue(StormCurve.approaching(119, 1000));
        // The rise covers ticks 0 to 119, so tick 120, negative ticks and a zero-length storm are
        // not approaching.
        assertFalse(StormCurve.approaching(120, 1000));
        assertFalse(StormCurve.approaching(-1, 1000));
        assertFalse(StormCurve.approaching(0, 0));
    }
}
