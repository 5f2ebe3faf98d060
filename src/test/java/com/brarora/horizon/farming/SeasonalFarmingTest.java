/*
 * Drives the seasonal crop rules through real block placement and forced random ticks, with the
 * season pinned by `season` to early spring or early summer at noon in clear weather. `plant` puts
 * a crop on farmland and returns its state. `randomTicks` ticks one position repeatedly, counting
 * deaths and restoring the crop after each one. `age` reads the growth stage. Tests that change
 * `HorizonConfig` values restore them in `finally` blocks, because those values are global and
 * later tests rely on the defaults.
 */
package com.brarora.horizon.farming;

import static org.junit.jupiter.api.Assertions.*;

import com.brarora.horizon.HostTest;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.network.DialActionPayload.Action;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class SeasonalFarmingTest extends HostTest {
    /** Early spring (still winter's cold) or early summer, at noon, in held clear weather. */
    private static void season(int ordinal) {
        dial(Action.SET_SEASON, ordinal);
        dial(Action.SET_DAY_PHASE, 2);
        dial(Action.SET_WEATHER, 0);
        // One tick applies the dialed season, phase and weather before anything is evaluated.
        run("tick 1");
    }

    private static BlockState plant(String crop, int x, int z) {
        // The crop at y 64 sits on farmland placed first at y 63, so it is on valid soil when
        // placed.
        run("place farmland " + x + " 63 " + z, "place " + crop + " " + x + " 64 " + z);
        return level().getBlockState(new BlockPos(x, 64, z));
    }

    /**
     * Calls randomTick directly `times` times instead of waiting for chance ticks. Any tick that
     * leaves air counts as a death, and the pre-tick state is put back so the next iteration ticks
     * a crop again. The result lies between 0 and `times`.
     */
    private static int randomTicks(BlockPos pos, int times) {
        int perished = 0;
        for (int i = 0; i < times; i++) {
            BlockState state = level().getBlockState(pos);
            state.randomTick(level(), pos, level().getRandom());
            if (level().getBlockState(pos).isAir()) {
                perished++;
                // Restoring the saved state also undoes that tick's growth, so repeated deaths are
                // counted from the same crop stage.
                level().setBlock(pos, state, 3);
            }
        }
        return perished;
    }

    private static int age(BlockPos pos) {
        // Throws if the block has no AGE property, for example if the crop has perished to air.
        return level().getBlockState(pos).getValue(CropBlock.AGE);
    }

    @Test
    void boneMealWaitsForTheSeason() {
        season(0);
        plant("wheat", 20, 20);
        // In early spring, bone meal is refused with an action-bar reason, and the crop stays at
        // age 0.
        String refused = run("use bone_meal", "useon 20 64 20");
        assertTrue(refused.contains("[action bar] This crop cannot grow now: Too cold"), refused);
        assertEquals(0, age(new BlockPos(20, 64, 20)));

        season(1);
        // In summer, the same use prints nothing and bone meal advances wheat by at least two
        // stages.
        assertEquals("", run("use bone_meal", "useon 20 64 20"));
        assertTrue(age(new BlockPos(20, 64, 20)) >= 2);
    }

    @Test
    void growthFollowsSeasonTemperatureAndShelter() {
        BlockPos open = new BlockPos(24, 64, 20);
        BlockPos glass = new BlockPos(26, 64, 20);
        // The climate comes from the open wheat's placed state. The second wheat gets glass six
        // blocks above it, which the test expects to count as a greenhouse.
        CropClimate wheat = CropFertility.climateFor(plant("wheat", 24, 20));
        plant("wheat", 26, 20);
        run("place glass 26 70 20");

        season(1);
        CropFertility.Result summer = CropFertility.evaluate(level(), open, wheat);
        // Open summer wheat grows at full factor 1 with no limit. 40 forced ticks kill nothing and
        // do raise its age.
        assertEquals(1f, summer.growth(), 1e-6);
        assertEquals(CropFertility.Limit.NONE, summer.limit());
        assertEquals(0, randomTicks(open, 40));
        assertTrue(age(open) > 0);
        CropFertility.Result sheltered = CropFertility.evaluate(level(), glass, wheat);
        assertEquals(CropFertility.Shelter.GREENHOUSE, sheltered.shelter());
        // Under glass, the temperature factor is the crop's factor at the measured temperature
        // plus GREENHOUSE_WARMTH. Here it comes out below 1, and growth is that factor times the
        // configured greenhouse multiplier.
        assertEquals(wheat.temperatureFactor(sheltered.temperature() + CropClimate.GREENHOUSE_WARMTH),
                sheltered.temperatureFactor());
        assertTrue(sheltered.temperatureFactor() < 1f);
        assertEquals(sheltered.temperatureFactor() * (float) HorizonConfig.GREENHOUSE_GROWTH.getAsDouble(),
                sheltered.growth(), 1e-6);

        season(0);
        CropFertility.Result spring = CropFertility.evaluate(level(), open, wheat);
        // Early spring reads below 2 degrees at the open wheat, which makes it dormant with a
        // TOO_COLD limit. 40 forced ticks then leave its age unchanged.
        assertTrue(spring.temperature() < 2f);
        assertTrue(spring.dormant());
        assertEquals(CropFertility.Limit.TOO_COLD, spring.limit());
        int before = age(open);
        randomTicks(open, 40);
        assertEquals(before, age(open));
    }

    @Test
    void frostKillsTenderCropsInTheOpenOnly() {
        season(0);
        BlockPos potato = new BlockPos(30, 64, 20);
        BlockPos wheat = new BlockPos(32, 64, 20);
        BlockPos covered = new BlockPos(34, 64, 20);
        plant("potatoes", 30, 20);
        plant("wheat", 32, 20);
        plant("potatoes", 34, 20);
        run("place glass 34 66 20");
        // The open potato column is judged frosted under early spring.
        assertTrue(CropFertility.evaluate(level(), potato, CropFertility.climateFor(level().getBlockState(potato))).frost());

        // Over 200 ticks each, open potatoes die more than 10 times, while wheat and a potato
        // under glass two blocks up never die.
        assertTrue(randomTicks(potato, 200) > 10);
        assertEquals(0, randomTicks(wheat, 200));
        assertEquals(0, randomTicks(covered, 200));

        // With frost damage switched off, the same open potatoes survive 200 ticks. The finally
        // block switches it back on for other tests.
        HorizonConfig.FROST_DAMAGE.set(false);
        try {
            assertEquals(0, randomTicks(potato, 200));
        } finally {
            HorizonConfig.FROST_DAMAGE.set(true);
        }
    }

    @Test
    void outOfSeasonCropsWaitCreepOrWither() {
        season(0);
        BlockPos pos = new BlockPos(40, 64, 20);
        plant("wheat", 40, 20);
        // Under the default STOP handling, an out-of-season crop neither dies nor grows.
        assertEquals(0, randomTicks(pos, 100));
        assertEquals(0, age(pos));
        try {
            HorizonConfig.OUT_OF_SEASON.set(HorizonConfig.OutOfSeason.SLOW);
            // SLOW at a growth rate of 1.0 lets the dormant wheat age within 30 ticks without
            // dying.
            HorizonConfig.SLOW_GROWTH.set(1.0);
            assertEquals(0, randomTicks(pos, 30));
            assertTrue(age(pos) > 0);

            HorizonConfig.OUT_OF_SEASON.set(HorizonConfig.OutOfSeason.WITHER);
            HorizonConfig.WITHER_CHANCE.set(1.0);
            // Resets to fresh age-0 wheat, because the SLOW step aged it. A wither chance of 1.0
            // then kills it on the first tick.
            level().setBlock(pos, Blocks.WHEAT.defaultBlockState(), 3);
            assertEquals(1, randomTicks(pos, 1));
        } finally {
            // Puts back STOP, 0.15 and 0.05, the values the other tests run under.
            HorizonConfig.OUT_OF_SEASON.set(HorizonConfig.OutOfSeason.STOP);
            HorizonConfig.SLOW_GROWTH.set(0.15);
            HorizonConfig.WITHER_CHANCE.set(0.05);
        }
    }

    @Test
    void saplingsGrowIntoTreesOnlyInTheirSeason() {
        BlockPos pos = new BlockPos(50, 64, 20);
        run("place oak_sapling 50 64 20");
        // Stage 1 makes advanceTree try to grow a tree instead of only raising the stage, as in
        // vanilla.
        BlockState ready = level().getBlockState(pos).setValue(SaplingBlock.STAGE, 1);
        level().setBlock(pos, ready, 3);
        SaplingBlock sapling = (SaplingBlock) ready.getBlock();

        season(0);
        // In early spring, the grow attempt is held back and the sapling stays in place.
        sapling.advanceTree(level(), pos, ready, level().getRandom());
        assertTrue(level().getBlockState(pos).is(Blocks.OAK_SAPLING));

        season(1);
        // The same attempt in summer succeeds, and a log stands at the sapling's base.
        sapling.advanceTree(level(), pos, ready, level().getRandom());
        assertTrue(level().getBlockState(pos).is(Blocks.OAK_LOG));
    }
}
