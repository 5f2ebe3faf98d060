/*
 * Checks how configured start months lay the four seasons over the calendar year, and how climate
 * offsets slide between seasons. `install` writes the mode and start months to `HorizonConfig` and
 * posts `ServerStartedEvent` to install them as a server start would. It then samples the season
 * at the start of each 30-day month. The first test shows that invalid or out-of-order months fall
 * back to the even split. The second traces the temperature ramps at the configured transition.
 */
package com.brarora.horizon.season;

import static org.junit.jupiter.api.Assertions.*;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.season.Season;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.climate.SeasonalTemperature;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.weather.NaturalCalendar;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

class SeasonInstallerTest extends HostTest {
    private static final long DAY = 24000L;
    /**
     * 30 days of 24000 ticks, so month m starts at tick m·MONTH with m counted from 0.
     */
    private static final long MONTH = 30 * DAY;

    /** Installs start months the way a server start does and returns the season at each month's start. */
    private static Season[] install(HorizonConfig.Mode mode, int spring, int summer, int autumn, int winter) {
        HorizonConfig.MODE.set(mode);
        HorizonConfig.SPRING_START_MONTH.set(spring);
        HorizonConfig.SUMMER_START_MONTH.set(summer);
        HorizonConfig.AUTUMN_START_MONTH.set(autumn);
        HorizonConfig.WINTER_START_MONTH.set(winter);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server()));
        GenesisTimeManager manager = clock();
        Season[] months = new Season[12];
        // months[0] is month 1, so a start month of 3 shows up at index 2.
        for (int month = 0; month < 12; month++) months[month] = manager.seasonAt(month * MONTH);
        return months;
    }

    @Test
    void startMonthsLayTheSeasonsOverTheYear() {
        GenesisCalendar calendar = GenesisCalendar.DEFAULT;
        try {
            // With starts 3, 6, 9 and 12, months 1 and 2 are still winter from the year before,
            // month 3 is spring, month 11 is autumn and month 12 is winter.
            Season[] shifted = install(HorizonConfig.Mode.START_MONTHS, 3, 6, 9, 12);
            assertEquals(Season.WINTER, shifted[0]);
            assertEquals(Season.SPRING, shifted[2]);
            assertEquals(Season.AUTUMN, shifted[10]);
            assertEquals(Season.WINTER, shifted[11]);
            // The natural calendar dates the year on the mapping just installed.
            long leafPeak = NaturalCalendar.upcoming(server(), 20).stream()
                    .filter(event -> event.type().equals(NaturalCalendar.LEAF_PEAK)).findFirst().orElseThrow().tick();
            // The leaf peak is dated after the install, so it falls in the shifted autumn.
            assertEquals(Season.AUTUMN, clock().seasonAt(leafPeak));
            assertTrue(HorizonConfig.fitsCalendar(calendar));

            Season[] even = install(HorizonConfig.Mode.EVEN_SPLIT, 1, 4, 7, 10);
            Season[] tooLate = install(HorizonConfig.Mode.START_MONTHS, 3, 6, 9, 13);
            assertFalse(HorizonConfig.fitsCalendar(calendar));
            // Month 13 does not fit the calendar, so the mapping falls back to the even split
            // month for month.
            assertArrayEquals(even, tooLate);
            Season[] outOfOrder = install(HorizonConfig.Mode.START_MONTHS, 3, 9, 6, 12);
            assertTrue(HorizonConfig.fitsCalendar(calendar));
            // Months 3, 9, 6, 12 all fit the calendar, yet their wrong order still falls back to
            // the even split.
            assertArrayEquals(even, outOfOrder);
            assertEquals(Season.SPRING, even[0]);
            assertEquals(Season.WINTER, even[9]);
        } finally {
            // Reinstalls the even split, which the other tests assume.
            install(HorizonConfig.Mode.EVEN_SPLIT, 1, 4, 7, 10);
        }
    }

    @Test
    void temperatureSlidesIntoColderNeighbours() {
        // Preconditions: the climate provider is the seasonal one, the mode is even split and the
        // transition is 0.4, so each 90-day season ramps over 0.4 × 90 = 36 days.
        assertInstanceOf(SeasonalTemperature.class, GenesisClimate.provider());
        GenesisTimeManager manager = clock();
        float spring = HorizonConfig.temperatureFor(Season.SPRING);
        float summer = HorizonConfig.temperatureFor(Season.SUMMER);
        float autumn = HorizonConfig.temperatureFor(Season.AUTUMN);
        float winter = HorizonConfig.temperatureFor(Season.WINTER);
        long quarter = 90 * DAY;
        assertEquals(HorizonConfig.Mode.EVEN_SPLIT, HorizonConfig.MODE.get());
        assertEquals(0.4, HorizonConfig.TEMPERATURE_TRANSITION.getAsDouble(), 1e-9);

        // Spring starts at tick 0 still at winter's offset and reaches the midpoint after 18 days.
        // So this ramp runs inside spring, the warmer season.
        assertEquals(winter, manager.climateOffsetAt(0), 1e-5);
        assertEquals((winter + spring) / 2, manager.climateOffsetAt(18 * DAY), 1e-5);
        assertEquals(spring, manager.climateOffsetAt(40 * DAY), 1e-5);
        assertEquals(spring, manager.climateOffsetAt(quarter - 1), 1e-5);
        // Summer likewise ramps up from spring over its first 36 days, reaching the midpoint at
        // day 18.
        assertEquals((spring + summer) / 2, manager.climateOffsetAt(quarter + 18 * DAY), 1e-5);
        // Summer holds until 36 days before its end, then slides down so that autumn's offset is
        // reached at the boundary. The ramp again lies in the warmer season.
        assertEquals(summer, manager.climateOffsetAt(2 * quarter - 36 * DAY), 1e-5);
        assertEquals((summer + autumn) / 2, manager.climateOffsetAt(2 * quarter - 18 * DAY), 1e-5);
        assertEquals(autumn, manager.climateOffsetAt(2 * quarter), 1e-4);
        assertEquals((autumn + winter) / 2, manager.climateOffsetAt(3 * quarter - 18 * DAY), 1e-5);
        // Autumn slides into winter over its last 36 days, and winter then holds to the year's
        // end.
        assertEquals(winter, manager.climateOffsetAt(3 * quarter + 45 * DAY), 1e-5);

        try {
            // With transition 0 there is no ramp, so one day into spring reads pure spring. The
            // summer offset is read live from config.
            HorizonConfig.TEMPERATURE_TRANSITION.set(0.0);
            assertEquals(spring, manager.climateOffsetAt(DAY), 1e-6);
            HorizonConfig.SUMMER_TEMPERATURE.set(1.5);
            assertEquals(1.5f, manager.climateOffsetAt(quarter + DAY), 1e-6);
        } finally {
            // Restores the 0.4 transition and the 0.3 summer offset that other tests use.
            HorizonConfig.TEMPERATURE_TRANSITION.set(0.4);
            HorizonConfig.SUMMER_TEMPERATURE.set(0.3);
        }
    }
}
