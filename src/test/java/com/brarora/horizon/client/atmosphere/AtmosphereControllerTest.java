/*
 * Listens to the client's fog events and leaf particles while the dial sets season, time of day
 * and weather, then checks how rain, sandstorms and autumn change what is drawn. The static
 * listeners feed the shared arrays and list, and each test reads them after running ticks and
 * frames.
 */
package com.brarora.horizon.client.atmosphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.season.Season;
import com.brarora.core.weather.WeatherKind;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.network.DialActionPayload.Action;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class AtmosphereControllerTest extends HostTest {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Holds the last fog end seen at lowest priority, after all other listeners have run.
     */
    private static final float[] FOG = new float[1];
    /**
     * Slots 0 to 2 hold the fog colour before other listeners change it (highest priority), and
     * slots 3 to 5 hold it after them (lowest priority).
     */
    private static final float[] COLOUR = new float[6];
    private static final List<Vec3> LEAVES = new ArrayList<>();

    static {
        // Registered once in the static block, so each listener is added a single time for the
        // class.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ViewportEvent.RenderFog.class, e -> {
            FOG[0] = e.getFogData().environmentalEnd;
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ViewportEvent.ComputeFogColor.class,
                e -> rgb(e, 0));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ViewportEvent.ComputeFogColor.class,
                e -> rgb(e, 3));
        // Replaces the tinted-leaves particle with one that checks the tint is fully opaque and
        // records where it was asked to appear. It returns null, so no particle is made.
        MC.particleEngine.register(ParticleTypes.TINTED_LEAVES, (ParticleProvider<ColorParticleOption>)
                (o, level, x, y, z, dx, dy, dz, random) -> {
                    assertEquals(0xFF, o.color() >>> 24);
                    LEAVES.add(new Vec3(x, y, z));
                    return null;
                });
    }

    private static void rgb(ViewportEvent.ComputeFogColor e, int at) {
        COLOUR[at] = e.getRed();
        COLOUR[at + 1] = e.getGreen();
        COLOUR[at + 2] = e.getBlue();
    }

    /**
     * Moves the player, sets the season and day phase 2, lets a tick apply them, then starts the
     * weather and gives it 200 ticks to settle.
     */
    private static void weather(double x, Season season, WeatherKind kind) {
        player().snapTo(x, 64, 0.5, 0, 0);
        dial(Action.SET_SEASON, season.ordinal());
        dial(Action.SET_DAY_PHASE, 2);
        run("tick");
        dial(Action.SET_WEATHER, kind.ordinal());
        run("tick 200");
    }

    @Test
    void rainPullsTheFogInAndSpawnsRainDropsFromTheData() {
        weather(0.5, Season.SUMMER, WeatherKind.HEAVY_RAIN);
        // Frames a quarter second apart let the client's eased fog move the same way on any
        // machine.
        everyQuarterSecond(8, "frame", "tick");
        assertTrue(FOG[0] < 900.0F, "fog end " + FOG[0]);
        try {
            HorizonClientConfig.FOG_STRENGTH.set(0.0);
            run("frame");
            // With fog strength 0, rain no longer pulls the fog end in, and it stays at 1024.
            assertEquals(1024.0F, FOG[0]);
        } finally {
            HorizonClientConfig.FOG_STRENGTH.set(1.0);
        }

        String drops = Identifier.fromNamespaceAndPath("genesis_horizon", "rain_drop").toString();
        run("tick 20", "frame");
        assertTrue(ParticleCensus.live(drops) > 0);
    }

    @Test
    void sandstormTintsTheFogTowardsSand() {
        weather(700.5, Season.SUMMER, WeatherKind.CLEAR);
        run("/genesis weather sandstorm start 5", "tick 400");
        float[] sand = {0xC9 / 255.0F, 0xA2 / 255.0F, 0x6E / 255.0F};
        everyQuarterSecond(24, "frame", "tick");
        // Colour distance is the sum of per-channel differences. After the listeners run, the fog
        // must be within 75% of the distance it started from.
        assertTrue(distance(COLOUR, 3, sand) < 0.75F * distance(COLOUR, 0, sand));
        run("/genesis weather sandstorm stop");
    }

    private static float distance(float[] colour, int at, float[] to) {
        return Math.abs(colour[at] - to[0]) + Math.abs(colour[at + 1] - to[1]) + Math.abs(colour[at + 2] - to[2]);
    }

    @Test
    void leavesFallFromCanopiesOnlyInAutumn() {
        canopy(Blocks.OAK_LEAVES);
        try {
            // x = -59.5 puts the player under the 23 × 23 oak canopy spread over x -71 to -49.
            weather(-59.5, Season.SPRING, WeatherKind.CLEAR);
            LEAVES.clear();
            run("tick 100");
            assertEquals(List.of(), LEAVES);
            dial(Action.SET_SEASON, Season.AUTUMN.ordinal());
            run("tick 100");
            assertTrue(!LEAVES.isEmpty());
            for (Vec3 leaf : LEAVES) {
                // Lifting each leaf 0.05 must land it inside a leaves block at y=68, so every leaf
                // starts at the canopy.
                BlockPos from = BlockPos.containing(leaf.x, leaf.y + 0.05, leaf.z);
                assertTrue(from.getY() == 68 && MC.level.getBlockState(from).is(Blocks.OAK_LEAVES), leaf.toString());
            }
        } finally {
            // The canopy is always cleared to air, so later tests do not find leaves there.
            canopy(Blocks.AIR);
        }
    }

    private static void canopy(Block block) {
        for (int x = -71; x <= -49; x++) {
            for (int z = -11; z <= 11; z++) level().setBlock(new BlockPos(x, 68, z), block.defaultBlockState(), 3);
        }
    }
}
