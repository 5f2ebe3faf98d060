/*
 * Checks the Genesis temperature model in the HostTest world. It covers how a reading breaks into
 * parts and how a roof damps them, how the season term is bounded near the snow line, and how
 * vanilla precipitation follows the season. It also checks which biomes count as tropical. The
 * fixed positions are chosen for the biome each assertion expects there. Tests that move the clock
 * go through during, which puts it back afterwards.
 */
package com.brarora.core.climate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.horizon.HostTest;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class GenesisClimateTest extends HostTest {
    private static final BlockPos PLAINS = new BlockPos(40, 64, 40);
    private static final BlockPos SNOWY = new BlockPos(500, 65, 40);
    private static final BlockPos DESERT = new BlockPos(700, 64, 40);

    /** Runs {@code check} at midday in the middle of {@code season}, then puts the clock back. */
    private static void during(Season season, Runnable check) {
        // Saved first so that the finally block restores the clock even when a check fails,
        // leaving later tests at the original time.
        long before = clock().getTime().totalTicks();
        try {
            long tick = clock().tickForSeason(season, SeasonPhase.MID).orElseThrow();
            // Rounds down to a multiple of 24000 and adds 12000. For example, tick 1,234,567
            // becomes 1,224,000 + 12,000 = 1,236,000.
            clock().setTime(tick - tick % 24000 + 12000);
            // One tick is run so that anything updated per tick follows the new time before the
            // checks.
            run("tick 1");
            check.run();
        } finally {
            clock().setTime(before);
        }
    }

    private static Biome biome(BlockPos pos) {
        return level().getBiome(pos).value();
    }

    @Test
    void breakdownPartsAddUpAndShelterDampsTheSkyParts() {
        GenesisTemperature.Reading open = GenesisTemperature.breakdown(level(), PLAINS);
        assertEquals(13f, open.biomeBase(), 1e-4);
        assertEquals(0f, open.altitude());
        // The total must equal the sum of all six parts, to within 1e-4.
        assertEquals(open.total(), open.biomeBase() + open.altitude() + open.timeOfDay() + open.season() + open.weather()
                + open.local(), 1e-4);
        assertEquals(open.total() <= 0f, GenesisTemperature.isFreezing(level(), PLAINS));
        // The same column 36 blocks higher reads an altitude part of -0.5.
        assertEquals(-0.5f, GenesisTemperature.breakdown(level(), new BlockPos(40, 100, 40)).altitude(), 1e-4);

        // Stone six blocks above (40, 64, 41) roofs that spot, while PLAINS next to it stays open.
        level().setBlock(new BlockPos(40, 70, 41), Blocks.STONE.defaultBlockState(), 3);
        GenesisTemperature.Reading roofed = GenesisTemperature.breakdown(level(), new BlockPos(40, 64, 41));
        assertEquals(0.3f * open.timeOfDay(), roofed.timeOfDay(), 1e-3);
        // Shelter must shrink the weather part, unless it was already zero in the open.
        assertTrue(Math.abs(roofed.weather()) < Math.abs(open.weather()) || open.weather() == 0f);
        assertEquals(open.season(), roofed.season());
    }

    @Test
    void warmingStopsShortOfTheSnowLineButCoolingDoesNot() {
        assertEquals(0f, GenesisTemperature.baseDegrees(GenesisClimate.SNOW_LINE), 1e-5);
        // At the snow line a warming of 0.5 gives 10 degrees. At 0.14 and at 0 the same warming
        // gives 0 and 2.8, while a cooling of -0.5 at 0 still reaches -10.
        assertEquals(10f, GenesisTemperature.seasonDegreesFor(0.5f, GenesisClimate.SNOW_LINE), 1e-4);
        assertEquals(0f, GenesisTemperature.seasonDegreesFor(0.5f, 0.14f), 1e-4);
        assertEquals(2.8f, GenesisTemperature.seasonDegreesFor(0.5f, 0f), 1e-4);
        assertEquals(-10f, GenesisTemperature.seasonDegreesFor(-0.5f, 0f), 1e-4);
    }

    @Test
    void vanillaPrecipitationFollowsTheSeason() {
        during(Season.WINTER, () -> {
            assertTrue(GenesisClimate.temperatureAt(level(), PLAINS) < GenesisClimate.SNOW_LINE);
            assertEquals(Biome.Precipitation.SNOW, biome(PLAINS).getPrecipitationAt(PLAINS, level().getSeaLevel()));
            assertTrue(GenesisTemperature.isFreezing(level(), SNOWY));
        });
        during(Season.SUMMER, () -> {
            assertEquals(Biome.Precipitation.RAIN, biome(PLAINS).getPrecipitationAt(PLAINS, level().getSeaLevel()));
            assertEquals(Biome.Precipitation.SNOW, biome(SNOWY).getPrecipitationAt(SNOWY, level().getSeaLevel()));
            assertEquals(Biome.Precipitation.NONE, biome(DESERT).getPrecipitationAt(DESERT, level().getSeaLevel()));
            assertFalse(GenesisTemperature.isFreezing(level(), DESERT));
        });
    }

    @Test
    void onlyHotWetBiomesAreTropical() {
        // Only the biome at x = 1700 is expected to be tropical. The other three positions are
        // expected not to be.
        assertTrue(GenesisClimate.isTropical(biome(new BlockPos(1700, 64, 0))));
        assertFalse(GenesisClimate.isTropical(biome(PLAINS)));
        assertFalse(GenesisClimate.isTropical(biome(DESERT)));
        assertFalse(GenesisClimate.isTropical(biome(new BlockPos(2000, 64, 0))));
    }
}
