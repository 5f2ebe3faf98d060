/*
 * Places the player in known biomes at known hours, draws frames, and reads what the sky renderers
 * last drew: stars, aurora, rainbow, sandstorm wall and horizon band. Other tests reach private
 * members by reflection. One checks the moon's light offset across its phases, and another checks
 * that the celestial poses match the tilted quaternion the sky mixin gives the vanilla sky. A last
 * test feeds fixed inputs to CloudCover and checks its layers. Profile blending is switched off
 * before all tests, so each frame shows one settled profile.
 */
package com.brarora.horizon.client.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.mixin.client.SkyRendererMixin;
import com.brarora.horizon.network.DialActionPayload.Action;
import com.brarora.horizon.network.RainbowPayload;
import com.brarora.horizon.sky.SkyProfiles;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SkyRenderersTest extends HostTest {
    @BeforeAll
    static void airArrivesAtOnce() {
        // With a zero transition, a change of place shows its sky profile on the next tick instead
        // of blending in over time.
        SkyProfiles.setTransitionSeconds(0f);
    }

    /** Stands at x (plains 0, snowy plains 500, desert 900) at a day phase (noon 2, midnight 6), then draws a frame. */
    private static void look(double x, int phase) {
        player().snapTo(x, 64, 0.5, 0, 0);
        dial(Action.SET_DAY_PHASE, phase);
        run("tick 2", "frame");
    }

    /** Holds a weather kind (clear 0, rain 3) until the rain level has settled at 0 or 1. */
    private static void weather(int kind, float rain) {
        dial(Action.SET_WEATHER, kind);
        // Gives up after 600 ticks so a level that never reaches the value cannot hang the test;
        // the exact comparison works because the level settles at exactly 0 or 1.
        for (int i = 0; i < 600 && Minecraft.getInstance().level.getRainLevel(1f) != rain; i++) run("tick");
    }

    @Test
    void theSkyFollowsTheHourThePlaceAndTheWeather() {
        weather(0, 0f);
        look(0.5, 2);
        assertTrue(StarField.lastBrightness() < 0.05f, "stars at noon " + StarField.lastBrightness());
        look(0.5, 6);
        assertTrue(StarField.lastBrightness() > 0.5f, "stars at midnight " + StarField.lastBrightness());
        assertFalse(AuroraRenderer.lastDrawn());

        look(500.5, 6);
        // Aurora activity varies from night to night, so the loop shifts one day at a time, at
        // most 12 times, until activity reaches 0.4, and then checks that the aurora was drawn.
        for (int night = 0; night < 12 && AuroraRenderer.lastActivity() < 0.4f; night++) {
            dial(Action.SHIFT_DAYS, 1);
            run("tick", "frame");
        }
        assertTrue(AuroraRenderer.lastDrawn() && AuroraRenderer.lastStrength() > 0.05f, "aurora " + AuroraRenderer.lastStrength());

        look(0.5, 2);
        weather(3, 1f);
        long now = GenesisTimeApi.getTime(server()).totalTicks();
        // The rainbow window runs from 1000 ticks ago to 3000 ticks ahead, so it is open now; the
        // rainbow must still stay hidden while rain falls and appear once the sky clears.
        PacketDistributor.sendToPlayer(player(), new RainbowPayload(now - 1000, now + 3000));
        run("frame");
        assertEquals(0f, RainbowRenderer.lastStrength());
        weather(0, 0f);
        run("frame");
        assertTrue(RainbowRenderer.lastStrength() > 0.5f, "rainbow " + RainbowRenderer.lastStrength());

        look(900.5, 2);
        // A 5-minute sandstorm and 100 ticks let the storm build strength before the desert frame
        // is drawn.
        run("/genesis weather sandstorm start 5", "tick 100", "frame");
        assertTrue(SandstormWallRenderer.lastStrength() > 0f && HorizonBandRenderer.lastStrength() > 0f);
        // Back in the plains the wall disappears although the storm still runs, so the wall
        // depends on the place; stopping the storm afterwards keeps it out of other tests.
        player().snapTo(0.5, 64, 0.5, 0, 0);
        run("tick", "frame");
        assertEquals(0f, SandstormWallRenderer.lastStrength());
        run("/genesis weather sandstorm stop");
    }

    @Test
    void theMoonIsLitFromTheOtherSideOnceItWanes() throws Exception {
        // OFFSET is private, so reflection reads the vector the glare last used.
        Field offset = CelestialGlare.class.getDeclaredField("OFFSET");
        offset.setAccessible(true);
        weather(0, 0f);
        look(0.5, 6);
        float[] lightAcross = new float[8];
        for (int night = 0; night < 8; night++) {
            run("frame");
            // Each reading is stored under the level's moon phase index, so the order in which the
            // nights arrive does not matter.
            lightAcross[Minecraft.getInstance().level.getMoonPhase().index()] = ((Vector3f) offset.get(null)).y;
            dial(Action.SHIFT_DAYS, 1);
            run("tick");
        }
        // Phase 2 is lit from +y and phase 6 from -y, the sign flip that the test name ties to
        // waning.
        assertEquals(1f, lightAcross[2], 1e-5);
        assertEquals(-1f, lightAcross[6], 1e-5);
    }

    @Test
    void bodiesLeanWithTheTiltTheSkyMixinGivesTheVanillaSky() throws Exception {
        // The mixin method is private, so it is found by its name and parameter type and invoked
        // on an empty anonymous subclass.
        Method tilt = SkyRendererMixin.class.getDeclaredMethod("genesis$tiltTheSky", Quaternionfc.class);
        tilt.setAccessible(true);
        SkyRendererMixin mixin = new SkyRendererMixin() {};
        Quaternionf vanillaTurn = new Quaternionf().rotationY((float) (-Math.PI / 2));
        // With the tilt at its default of zero, the method hands back the very same quaternion
        // object.
        assertSame(vanillaTurn, tilt.invoke(mixin, vanillaTurn));

        HorizonClientConfig.CELESTIAL_TILT.set(30.0);
        try {
            for (float angle : new float[] {0f, 0.7f, 2f, 4f}) {
                // The expected matrix applies the tilted vanilla turn and then the sky's rotation
                // about x by angle; the body pose, the star pose and the body's direction must all
                // match it within 1e-5.
                Matrix4f vanilla = new Matrix4f().rotate((Quaternionfc) tilt.invoke(mixin, vanillaTurn)).rotateX(angle);
                assertTrue(vanilla.equals(CelestialSky.pose(new Matrix4f(), new Matrix4f(), angle), 1e-5f));
                assertTrue(vanilla.equals(CelestialSky.starPose(new Matrix4f(), new Matrix4f(), angle), 1e-5f));
                Vector3f body = vanilla.transformDirection(new Vector3f(0, 1, 0));
                assertTrue(body.equals(CelestialSky.direction(angle, new Vector3f()), 1e-5f));
            }
            // At angle 0, a 30 degree tilt leaves the body's upward component at cos 30°, about
            // 0.866.
            assertEquals(Math.cos(Math.toRadians(30)), CelestialSky.direction(0f, new Vector3f()).y, 1e-5);
        } finally {
            // The tilt is reset in finally so a failed check cannot leave the sky tilted for other
            // tests.
            HorizonClientConfig.CELESTIAL_TILT.set(0.0);
        }
    }

    @Test
    void cloudCoverFollowsTheWeather() {
        // The three covers differ only in the second and third arguments, so these checks isolate
        // what those two inputs do.
        CloudCover clear = CloudCover.of(0.5f, 0f, 0f, 0.5f, 0f, 1f, true, true);
        CloudCover rain = CloudCover.of(0.5f, 1f, 0f, 0.5f, 0f, 1f, true, true);
        CloudCover storm = CloudCover.of(0.5f, 1f, 1f, 0.5f, 0f, 1f, true, true);
        assertTrue(clear.darkness() == 0f && clear.cumulus() > 0.3f && clear.cirrus() > 0f);
        assertTrue(rain.stratus() == 1f && rain.cumulus() == 0f && rain.cirrus() == 0f && rain.baseDrop() == 0f);
        assertEquals(0.35f, rain.darkness(), 1e-6);
        assertEquals(0.88f, storm.darkness(), 1e-6);
        assertEquals(45f, storm.baseDrop(), 1e-6);
        // Raising the fifth argument from 0 to 12 must thin the stratus layer.
        assertTrue(CloudCover.of(0.8f, 0f, 0f, 0.5f, 12f, 1f, true, true).stratus()
                < CloudCover.of(0.8f, 0f, 0f, 0.5f, 0f, 1f, true, true).stratus());
        assertFalse(CloudCover.of(0.9f, 1f, 1f, 1f, 0f, 0f, true, true).any());
        // For day from -3 to 39, this compares cloudiness at each half-day mark (-1.5 to 19.5)
        // with the value 1e-7 earlier, so the curve has no jump at those boundaries.
        for (int day = -3; day < 40; day++) {
            assertEquals(CloudCover.cloudiness(day * 0.5), CloudCover.cloudiness(day * 0.5 - 1e-7), 1e-4);
        }
    }
}
