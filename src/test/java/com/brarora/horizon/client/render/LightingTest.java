/*
 * Checks the client lighting parts against live game state: dynamic lights from held items,
 * coloured block lights taken from placed blocks, trails behind moving arrows, the sun and moon
 * direction in the post chain's frame uniforms, and the uniforms the light engine stages. shoot()
 * spawns a vanilla arrow at height 70 with a given motion. frameAt dials a day phase, ticks and
 * runs a frame so GenesisPostChain.frame() holds that phase's uniforms.
 */
package com.brarora.horizon.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.vfx.ProjectileTrails;
import com.brarora.horizon.network.DialActionPayload.Action;

import java.nio.ByteOrder;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LightingTest extends HostTest {
    private static AbstractArrow shoot(double x, double z, Vec3 motion) {
        AbstractArrow arrow = new AbstractArrow(EntityType.ARROW, level());
        arrow.snapTo(x, 70, z, 0, 0);
        arrow.setDeltaMovement(motion);
        level().addFreshEntity(arrow);
        return arrow;
    }

    private static FrameUniforms frameAt(int phase) {
        dial(Action.SET_DAY_PHASE, phase);
        run("tick 2", "frame");
        return GenesisPostChain.frame();
    }

    @Test
    void torchesLavaLightsArrowsAndTheSunReachTheFrame() {
        run("use torch");
        // Holding a torch makes one dynamic light.
        assertEquals(1, DynamicLights.count());
        run("place torch 6 64 6", "place magma_block 3 64 3", "tick 16");
        // Of the torch and magma block placed, only one coloured light is counted, in the colour
        // 0xFF7A2E.
        assertEquals(1, ColouredBlockLights.count());
        assertEquals(0xFF7A2E, ColouredBlockLights.light(0) & 0xFFFFFF);

        AbstractArrow arrow = shoot(2, 2, new Vec3(0.8, 0.1, 0));
        run("tick 2");
        assertEquals(1, ProjectileTrails.live());
        arrow.discard();

        FrameUniforms noon = frameAt(2);
        // Phase 2 gives day factor 1 and phase 6 gives 0, yet the light points up at both, with
        // the moon standing in at night.
        assertEquals(1f, noon.dayFactor(), 1e-3);
        assertTrue(noon.lightDirection().y > 0.9f);
        FrameUniforms midnight = frameAt(6);
        assertEquals(0f, midnight.dayFactor(), 1e-3);
        assertTrue(midnight.lightDirection().y > 0.9f, "the moon lights the night");
    }

    @Test
    void lightColoursFollowTheBlockName() {
        assertEquals(LightColours.SOUL, LightColours.of("soul_lantern"));
        assertEquals(LightColours.WARM, LightColours.of("redstone_lamp"));
        assertEquals(LightColours.REDSTONE, LightColours.of("redstone_torch"));
        assertFalse(LightColours.tints(LightColours.WARM));
        assertTrue(LightColours.tints(LightColours.LAVA));
        // An item light packs a level into the top byte above its RGB: a torch is 14 with FLAME, a
        // lava bucket 15 with LAVA, and bone meal gives 0.
        assertEquals(14 << 24 | LightColours.FLAME, DynamicLights.itemLight(new ItemStack(Items.TORCH)));
        assertEquals(15 << 24 | LightColours.LAVA, DynamicLights.itemLight(new ItemStack(Items.LAVA_BUCKET)));
        assertEquals(0, DynamicLights.itemLight(new ItemStack(Items.BONE_MEAL)));
    }

    @Test
    void onlyTheSixteenNearestColouredLightsArePublished() {
        player().snapTo(2000.5, 64, 0.5, 0, 0);
        try {
            // Places 18 magma blocks at z -5 down to -22; with 16 slots, every kept z is above
            // -21, so the two farthest, -21 and -22, are the ones dropped.
            for (int i = 0; i < 18; i++) run("place magma_block 2000 70 " + (-5 - i));
            run("tick 16");
            assertEquals(ColouredBlockLights.CAPACITY, ColouredBlockLights.count());
            for (int slot = 0; slot < ColouredBlockLights.count(); slot++) {
                assertTrue(ColouredBlockLights.z(slot) > -21, "a far light was kept: " + ColouredBlockLights.z(slot));
            }
        } finally {
            // The finally puts the player back at the usual spot even if an assertion fails.
            player().snapTo(0.5, 64, 0.5, 0, 0);
        }
    }

    @Test
    void theLightEngineStagesUniformsOnlyForAnUpdateOutsideVanilla() {
        LightEngine.prepare(true);
        assertNotNull(LightEngine.pipelineForUpdate());
        // An update outside vanilla stages a pipeline and uniforms; byte offset 12 is the fourth
        // little-endian float, which reads 0.6.
        assertEquals(0.6f, LightEngine.uniforms().data().order(ByteOrder.LITTLE_ENDIAN).getFloat(12), 1e-6);
        LightEngine.prepare(false);
        assertNull(LightEngine.pipelineForUpdate());

        HorizonClientConfig.LIGHT_ENGINE.set(LightEngineMode.VANILLA);
        LightEngine.prepare(true);
        // In VANILLA mode nothing is staged, even for an update.
        assertNull(LightEngine.uniforms());
        HorizonClientConfig.LIGHT_ENGINE.set(LightEngineMode.BALANCED);
    }

    @Test
    void trailsFadeOutAfterTheirArrowAndStillArrowsLeaveNone() {
        shoot(40, 40, Vec3.ZERO);
        run("tick 8");
        // An arrow with no motion leaves no trail.
        assertEquals(0, ProjectileTrails.live());

        AbstractArrow arrow = shoot(40, 44, new Vec3(0, 0, 0.9));
        run("tick 3");
        assertEquals(1, ProjectileTrails.live());
        arrow.discard();
        run("tick 7");
        // The trail outlives its discarded arrow by seven ticks and is gone on the eighth.
        assertEquals(1, ProjectileTrails.live());
        run("tick 1");
        assertEquals(0, ProjectileTrails.live());
    }
}
