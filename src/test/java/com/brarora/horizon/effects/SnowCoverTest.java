/*
 * Tests snow cover driven by season and weather: snowfall deepening layers, new chunks getting
 * snow under trees, thaw, icicles under overhangs, footsteps pressing snow, and the SnowPlacement
 * rules directly. Helpers force weather for a day after setting the season, lay a square of snow
 * at y 64, and match a given layer count; block counting comes from WeatherEffectsTest. Sampling
 * is narrowed to radius 8 with 64 attempts a tick, matching the 17 by 17 squares the tests count.
 */
package com.brarora.horizon.effects;

import static com.brarora.horizon.effects.WeatherEffectsTest.count;
import static org.junit.jupiter.api.Assertions.*;

import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.WeatherKind;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.network.DialActionPayload.Action;
import com.brarora.horizon.registry.HorizonRegistries;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.SnowyDirtBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SnowCoverTest extends HostTest {
    @BeforeAll
    static void closeSampling() {
        // A radius of 8 with many attempts per tick means the 289 columns around the player are
        // sampled often enough for changes to show within a few hundred ticks.
        HorizonConfig.SNOW_RADIUS.set(8);
        HorizonConfig.SNOW_ATTEMPTS_PER_TICK.set(64);
    }

    /** Early season, weather held, and no natural-calendar weather in between. */
    static void season(int ordinal, WeatherKind weather) {
        WeatherEffectsTest.season(ordinal, 0);
        // Forcing the weather for 24000 ticks keeps a rolled spell from interrupting the test.
        GenesisWeather.force(server(), weather, 24000);
    }

    static BlockState snow(int layers) {
        return Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers);
    }

    /**
     * Fills the (2r+1) by (2r+1) square at y 64. Flag 3 notifies neighbours and sends the change
     * to clients.
     */
    static void lay(int cx, int cz, int r, BlockState state) {
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) level().setBlock(new BlockPos(x, 64, z), state, 3);
        }
    }

    static Predicate<BlockState> layers(int layers) {
        return state -> state.is(Blocks.SNOW) && state.getValue(SnowLayerBlock.LAYERS) == layers;
    }

    @Test
    void snowfallDeepensSnowOnlyLateInWinter() {
        // Two checks use heavy snow over 289 single layers. Ordinal 2 shifted 80 days leaves all
        // 289 untouched, and so does early ordinal 3. Only after 65 more days of ordinal 3 do over
        // 150 reach three layers, and none goes past three.
        season(2, WeatherKind.HEAVY_SNOW);
        dial(Action.SHIFT_DAYS, 80);
        player().snapTo(0.5, 65, 1000.5, 0, 0);
        lay(0, 1000, 8, snow(1));
        run("tick 200");
        assertEquals(289, count(0, 1000, 8, layers(1)));

        season(3, WeatherKind.HEAVY_SNOW);
        run("tick 200");
        assertEquals(289, count(0, 1000, 8, layers(1)));

        dial(Action.SHIFT_DAYS, 65);
        run("tick 300");
        assertTrue(count(0, 1000, 8, layers(3)) > 150);
        assertEquals(0, count(0, 1000, 8, state -> state.is(Blocks.SNOW) && state.getValue(SnowLayerBlock.LAYERS) > 3));
    }

    @Test
    void chunksMadeInWinterGetSnowUnderTheirTrees() {
        season(3, WeatherKind.CLEAR);
        // No snowy canopy column exists before the player visits x 3328. After the visit in
        // ordinal 3, every canopy column found has snow. The same visit in ordinal 1 at x 6400
        // finds canopy but no snow.
        assertEquals(0, canopy(3328)[1]);
        visit(3328);
        int[] winter = canopy(3328);
        assertTrue(winter[0] > 50);
        assertEquals(winter[0], winter[1]);

        season(1, WeatherKind.CLEAR);
        visit(6400);
        int[] summer = canopy(6400);
        assertTrue(summer[0] > 50);
        assertEquals(0, summer[1]);
    }

    private static void visit(int x) {
        player().snapTo(x + 0.5, 72, 0.5, 0, 0);
        // One tick after moving lets the area around the player load.
        run("tick 1");
    }

    /** Columns under a leaf canopy around a forest spot, and how many of them have snow on the ground. */
    private static int[] canopy(int cx) {
        // found[0] counts columns where a position below a canopy is found. found[1] counts those
        // where the block just below that position is snow.
        int[] found = new int[2];
        BlockPos.MutableBlockPos ground = new BlockPos.MutableBlockPos();
        for (int x = cx - 24; x <= cx + 24; x++) {
            for (int z = -24; z <= 24; z++) {
                // MOTION_BLOCKING counts leaves, so the downward search starts at the top of the
                // canopy.
                int top = level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                if (SnowPlacement.findGroundBelowCanopy(level(), x, z, top, ground)) {
                    found[0]++;
                    if (level().getBlockState(ground.below()).is(Blocks.SNOW)) found[1]++;
                }
            }
        }
        return found;
    }

    @Test
    void warmthThawsSnowAndFrostHangsIciclesUnderOverhangs() {
        season(1, WeatherKind.CLEAR);
        player().snapTo(0.5, 64, 2000.5, 0, 0);
        lay(0, 2000, 8, snow(2));
        run("tick 400");
        // In clear ordinal 1 weather, a two-layer patch melts completely within 400 ticks.
        assertEquals(0, count(0, 2000, 8, state -> state.is(Blocks.SNOW)));

        season(3, WeatherKind.CLEAR);
        player().snapTo(0.5, 64, 3000.5, 0, 0);
        // A 5 by 5 stone slab at y 67 makes an overhang. In clear ordinal 3 weather, icicles are
        // expected within radius 2 after 300 ticks.
        for (int x = -2; x <= 2; x++) {
            for (int z = 2998; z <= 3002; z++) level().setBlock(new BlockPos(x, 67, z), Blocks.STONE.defaultBlockState(), 3);
        }
        run("tick 300");
        assertTrue(count(0, 3000, 2, state -> state.is(HorizonRegistries.ICICLE.get())) > 0);
    }

    @Test
    void footstepsPressDeepSnowButNeverClearIt() {
        season(3, WeatherKind.CLEAR);
        BlockPos start = new BlockPos(0, 64, 4000);
        level().setBlock(start, snow(3), 3);
        level().setBlock(start.offset(1, 0, 0), snow(3), 3);
        level().setBlock(start.offset(2, 0, 0), snow(1), 3);
        player().snapTo(0.5, 64, 4000.5, 0, 0);
        // The player already stands on the start block, whose three layers stay. Stepping onto the
        // next three-layer block presses it to two. The single layer stepped on last stays at one.
        run("tick 1", "walk 1 64 4000", "tick 1", "walk 2 64 4000", "tick 1");
        assertEquals(snow(3), level().getBlockState(start));
        assertEquals(snow(2), level().getBlockState(start.offset(1, 0, 0)));
        assertEquals(snow(1), level().getBlockState(start.offset(2, 0, 0)));
    }

    @Test
    void snowPlacementRules() {
        // An open column gives 3. Stone at y 64 lowers it to 2, and more stone at y 65 to 1. At x
        // 4, a last argument of 0 still yields 1.
        assertEquals(3, SnowPlacement.driftCap(level(), 0, 5000, 3));
        level().setBlock(new BlockPos(0, 64, 5000), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(2, SnowPlacement.driftCap(level(), 0, 5000, 3));
        level().setBlock(new BlockPos(0, 65, 5000), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(1, SnowPlacement.driftCap(level(), 0, 5000, 3));
        assertEquals(1, SnowPlacement.driftCap(level(), 4, 5000, 0));

        BlockPos.MutableBlockPos out = new BlockPos.MutableBlockPos();
        level().setBlock(new BlockPos(10, 68, 5000), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        // Leaves at y 68 with a top of 69 find (10, 64, 5000). A column with no canopy finds
        // nothing, and so do leaves directly at y 64, which leave no room below.
        assertTrue(SnowPlacement.findGroundBelowCanopy(level(), 10, 5000, 69, out));
        assertEquals(new BlockPos(10, 64, 5000), out.immutable());
        assertFalse(SnowPlacement.findGroundBelowCanopy(level(), 12, 5000, 64, out));
        level().setBlock(new BlockPos(14, 64, 5000), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        assertFalse(SnowPlacement.findGroundBelowCanopy(level(), 14, 5000, 65, out));

        BlockPos pos = new BlockPos(20, 64, 5000);
        SnowPlacement.placeSnow(level(), pos, 3);
        // Placing snow marks the block beneath as snowy. grow with a cap of 2 adds a layer and
        // then refuses at the cap. Two shrinks take the two layers to air, and a third has nothing
        // left to remove.
        assertTrue(level().getBlockState(pos.below()).getValue(SnowyDirtBlock.SNOWY));
        assertTrue(SnowPlacement.grow(level(), pos, 2));
        assertFalse(SnowPlacement.grow(level(), pos, 2));
        assertEquals(snow(2), level().getBlockState(pos));
        assertTrue(SnowPlacement.shrink(level(), pos));
        assertTrue(SnowPlacement.shrink(level(), pos));
        assertTrue(level().getBlockState(pos).isAir());
        assertFalse(SnowPlacement.shrink(level(), pos));
    }
}
