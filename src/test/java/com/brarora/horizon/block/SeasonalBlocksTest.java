/*
 * Places season sensors and icicles in the host world and checks how they react to the season and
 * to cold or warm places. Icicle rules are tested two ways: statistically, over a 16×16 curtain
 * left to random ticks, and one step at a time, by random-ticking a single block with a chosen
 * first random float. The tests rely on the world being cold around x=512 and warm around x=768.
 */
package com.brarora.horizon.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.season.Season;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.network.DialActionPayload.Action;
import com.brarora.horizon.registry.HorizonRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SeasonalBlocksTest extends HostTest {
    private static final int COLD_X = 512;
    private static final int WARM_X = 768;

    @BeforeEach
    void springMorning() {
        // Before each test, time goes back to tick 6000 of the first day, which the sensor tests
        // expect to read as spring.
        clock().setTime(6000);
    }

    private static BlockState at(BlockPos pos) {
        return level().getBlockState(pos);
    }

    @Test
    void sensorCyclesByUseAndPowersWhenItsSeasonIsNow() {
        BlockPos pos = new BlockPos(3, 64, 3);
        run("place season_sensor 3 64 3");
        assertEquals(Season.SPRING, at(pos).getValue(SeasonSensorBlock.SEASON));
        // A freshly placed sensor watches the current season, so it gives full power, 15.
        assertEquals(15, at(pos).getSignal(level(), pos, Direction.NORTH));

        // Each use moves the sensor on to the next season and reports the change on the action
        // bar. Summer is not now, so the signal drops to 0.
        assertEquals("[action bar] Watching for Summer", run("useon 3 64 3"));
        assertEquals(Season.SUMMER, at(pos).getValue(SeasonSensorBlock.SEASON));
        assertEquals(0, at(pos).getSignal(level(), pos, Direction.NORTH));
        assertEquals("[action bar] Watching for Autumn\n[action bar] Watching for Winter\n[action bar] Watching for Spring",
                run("useon 3 64 3", "useon 3 64 3", "useon 3 64 3"));
        // Four uses bring the sensor back round to spring, which is now, so it is powered again.
        assertEquals(15, at(pos).getValue(SeasonSensorBlock.POWER));
    }

    @Test
    void sensorFollowsASeasonChangeWithinItsCheckInterval() {
        BlockPos spring = new BlockPos(7, 64, 3);
        BlockPos summer = new BlockPos(9, 64, 3);
        // The sensor at x=9 is used once so that it watches summer, while the one at x=7 keeps
        // watching spring.
        run("place season_sensor 7 64 3", "place season_sensor 9 64 3", "useon 9 64 3");
        assertEquals(0, at(summer).getValue(SeasonSensorBlock.POWER));

        dial(Action.SET_SEASON, Season.SUMMER.ordinal());
        // 21 ticks gives the sensors time to notice the season that the dial set.
        run("tick 21");
        assertEquals(15, at(summer).getSignal(level(), summer, Direction.UP));
        assertEquals(0, at(spring).getSignal(level(), spring, Direction.UP));
    }

    private static BlockState icicle(int length) {
        // An icicle block with the given LENGTH value.
        return HorizonRegistries.ICICLE.get().defaultBlockState().setValue(IcicleBlock.LENGTH, length);
    }

    /** A stone roof at y=95 over one 16x16 section hung with icicle columns down to y=80. */
    private static void curtain(int x0) {
        // Block flag 3 is used, the same as for every other placement in this test.
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = 0; z < 16; z++) {
                level().setBlock(new BlockPos(x, 95, z), Blocks.STONE.defaultBlockState(), 3);
                // Each column holds 15 icicles of length 1, from y=94 down to y=80.
                for (int y = 94; y >= 80; y--) level().setBlock(new BlockPos(x, y, z), icicle(1), 3);
            }
        }
    }

    /** {count, summed length, unsupported} over the curtain. */
    private static int[] survey(int x0) {
        // Counts icicles only in y 80 to 94, the band that the curtain fills.
        int[] s = new int[3];
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 80; y < 95; y++) {
                    BlockState state = level().getBlockState(new BlockPos(x, y, z));
                    if (!(state.getBlock() instanceof IcicleBlock)) continue;
                    s[0]++;
                    s[1] += state.getValue(IcicleBlock.LENGTH);
                    // An icicle counts as unsupported when the block above it cannot hold it.
                    if (!IcicleBlock.canHangUnder(level(), new BlockPos(x, y + 1, z))) s[2]++;
                }
            }
        }
        return s;
    }

    @Test
    void iciclesGrowInTheColdAndMeltAndFallInTheWarm() {
        try {
            player().snapTo(COLD_X + 8, 64, 8, 0, 0);
            curtain(COLD_X);
            // 300 ticks give the random ticks time to act on all 3840 icicles.
            run("tick 300");
            int[] cold = survey(COLD_X);
            // Cold melts none: all 16 × 16 × 15 = 3840 icicles are still there.
            assertEquals(16 * 16 * 15, cold[0]);
            // Every icicle started at length 1, so a sum above the count means at least one has
            // grown.
            assertTrue(cold[1] > cold[0], "no growth: " + cold[1]);

            player().snapTo(WARM_X + 8, 64, 8, 0, 0);
            curtain(WARM_X);
            run("tick 300");
            int[] warm = survey(WARM_X);
            // In the warm place, more than 100 of the 3840 icicles must be gone.
            assertTrue(warm[0] < 16 * 16 * 15 - 100, "too few melted: " + warm[0]);
            // Melting may drop icicles but must never leave one hanging from nothing.
            assertEquals(0, warm[2]);
        } finally {
            player().snapTo(0.5, 64, 0.5, 0, 0);
        }
    }

    /** A random source whose first float lies in [from, to). */
    private static RandomSource roll(float from, float to) {
        // Tries seeds from 0 upward and returns a fresh source built from the matching seed, so
        // its first float is the one that was tested. The loop only ends when some seed's first
        // float falls in the range.
        for (long seed = 0; ; seed++) {
            float first = RandomSource.create(seed).nextFloat();
            if (first >= from && first < to) return RandomSource.create(seed);
        }
    }

    private static void tickAt(BlockPos pos, RandomSource random) {
        at(pos).randomTick(level(), pos, random);
    }

    @Test
    void coldIcicleGrowsToFullThenOnlyExtendsIntoTwoFreeBlocks() {
        BlockPos top = new BlockPos(COLD_X + 2, 89, 2000);
        level().setBlock(top.above(), Blocks.STONE.defaultBlockState(), 3);
        level().setBlock(top, icicle(3), 3);
        // A roll near 1 misses the growth chance and a roll near 0 hits it, whatever the exact
        // chance between them.
        tickAt(top, roll(0.99f, 1f));
        assertEquals(3, at(top).getValue(IcicleBlock.LENGTH));
        tickAt(top, roll(0f, 0.01f));
        assertEquals(4, at(top).getValue(IcicleBlock.LENGTH));
        // At length 4 the icicle stays full and instead starts a length-1 icicle in the block
        // below.
        tickAt(top, roll(0f, 0.01f));
        assertEquals(4, at(top).getValue(IcicleBlock.LENGTH));
        assertEquals(1, at(top.below()).getValue(IcicleBlock.LENGTH));

        BlockPos blocked = new BlockPos(COLD_X + 4, 89, 2000);
        level().setBlock(blocked.above(), Blocks.STONE.defaultBlockState(), 3);
        // Stone two blocks below leaves only one free block, so the full icicle does not extend
        // into it.
        level().setBlock(blocked.below().below(), Blocks.STONE.defaultBlockState(), 3);
        level().setBlock(blocked, icicle(4), 3);
        tickAt(blocked, roll(0f, 0.01f));
        assertTrue(at(blocked.below()).isAir());
    }

    @Test
    void warmIcicleShrinksThenItsTipDropsWithWhatHangsBelow() {
        BlockPos top = new BlockPos(WARM_X + 2, 89, 2000);
        level().setBlock(top.above(), Blocks.STONE.defaultBlockState(), 3);
        level().setBlock(top, icicle(2), 3);
        level().setBlock(top.below(), icicle(4), 3);
        // In the warm place, a missed roll leaves the length alone, and hits shrink it from 2 to
        // 1.
        tickAt(top, roll(0.99f, 1f));
        assertEquals(2, at(top).getValue(IcicleBlock.LENGTH));
        tickAt(top, roll(0f, 0.01f));
        assertEquals(1, at(top).getValue(IcicleBlock.LENGTH));
        tickAt(top, roll(0f, 0.01f));
        // A hit on a length-1 icicle drops it, and the length-4 icicle hanging under it goes too.
        assertTrue(at(top).isAir());
        assertTrue(at(top.below()).isAir());
    }

    @Test
    void iciclesSwitchedOffStayAsTheyAre() {
        BlockPos cold = new BlockPos(COLD_X + 6, 89, 2000);
        level().setBlock(cold.above(), Blocks.STONE.defaultBlockState(), 3);
        level().setBlock(cold, icicle(2), 3);
        // The setting is global, so the finally block turns it back on before any other test runs.
        HorizonConfig.ICICLES.set(false);
        try {
            tickAt(cold, roll(0f, 0.01f));
        } finally {
            HorizonConfig.ICICLES.set(true);
        }
        assertEquals(2, at(cold).getValue(IcicleBlock.LENGTH));
    }
}
