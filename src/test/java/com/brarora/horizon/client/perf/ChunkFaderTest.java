/*
 * Checks chunk section animation: curves shape progress, visibility works out how far a section
 * has appeared under the configured mode, and rise moves the frame matrix for a section still
 * coming in. use() sets mode and curve and then calls beginFrame, so the settings hold from that
 * frame on; restore() goes back to FADE with CUBIC after each test.
 */
package com.brarora.horizon.client.perf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChunkFaderTest extends HostTest {
    private static void use(ChunkAnimation mode, AnimationCurve curve) {
        HorizonClientConfig.CHUNK_ANIMATION.set(mode);
        HorizonClientConfig.CHUNK_ANIMATION_CURVE.set(curve);
        ChunkFader.beginFrame();
    }

    @AfterEach
    void restore() {
        use(ChunkAnimation.FADE, AnimationCurve.CUBIC);
    }

    @Test
    void curvesRunFromZeroToOneAheadOfLinear() {
        // For every curve the value at 1.5 minus the value at -0.5 is exactly 1.
        for (AnimationCurve curve : AnimationCurve.values()) assertEquals(1f, curve.apply(1.5f) - curve.apply(-0.5f), 1e-6);
        // At 0.5, SINE gives 0.7071 and CUBIC 0.875, both ahead of the 0.5 a linear curve gives.
        assertEquals(0.7071f, AnimationCurve.SINE.apply(0.5f), 1e-4);
        assertEquals(0.875f, AnimationCurve.CUBIC.apply(0.5f), 1e-6);
    }

    @Test
    void fadeTakesTheConfiguredTimeAndVanillaKeepsItsOwn() {
        use(ChunkAnimation.FADE, AnimationCurve.LINEAR);
        assertTrue(ChunkFader.active());
        // Under FADE a duration of 1000 becomes 800, and the same visibility call gives 0.5; a
        // later time gives 1, an earlier one 0, and a first argument of 0 gives 1.
        assertEquals(800L, ChunkFader.fadeDuration(1000L));
        assertEquals(0.5f, ChunkFader.visibility(1000L, 800L, 1400L, 0.2f), 1e-6);
        assertEquals(1f, ChunkFader.visibility(1000L, 800L, 1800L, 0.2f));
        assertEquals(1f, ChunkFader.visibility(0L, 800L, 1400L, 0.2f));
        assertEquals(0f, ChunkFader.visibility(1000L, 800L, 900L, 0.2f));

        // Under VANILLA the duration is kept and visibility hands back its last argument, 0.2,
        // unchanged.
        use(ChunkAnimation.VANILLA, AnimationCurve.LINEAR);
        assertFalse(ChunkFader.active());
        assertEquals(1000L, ChunkFader.fadeDuration(1000L));
        assertEquals(0.2f, ChunkFader.visibility(1000L, 800L, 1400L, 0.2f));
    }

    @Test
    void riseLiftsASectionUpToItsPlaceWhileItShowsEarly() {
        use(ChunkAnimation.RISE, AnimationCurve.LINEAR);
        // RISE gives 0.8 where FADE gave 0.5, so the section shows sooner.
        assertEquals(0.8f, ChunkFader.visibility(1000L, 800L, 1400L, 0f), 1e-6);
        Vector3f origin = new Vector3f();
        Matrix4f frame = new Matrix4f();
        ((Matrix4f) ChunkFader.rise(frame)).transformPosition(origin);
        assertEquals(-10f, origin.y, 1e-4);
        // Every section is handed the same frame matrix, so it must stay where it was.
        assertEquals(new Matrix4f(), frame);

        // A finished visibility call means rise hands back the very matrix it was given,
        // unchanged.
        ChunkFader.visibility(1000L, 800L, 2000L, 0f);
        Matrix4f settled = new Matrix4f();
        assertSame(settled, ChunkFader.rise(settled));
        assertEquals(new Matrix4f(), settled);

        use(ChunkAnimation.FADE, AnimationCurve.LINEAR);
        ChunkFader.visibility(1000L, 800L, 1400L, 0f);
        // Under FADE, rise leaves the matrix as identity even mid-fade.
        assertEquals(new Matrix4f(), ChunkFader.rise(new Matrix4f()));
    }
}
