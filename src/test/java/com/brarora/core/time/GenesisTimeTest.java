/*
 * Drives calendar time from raw ticks and checks the date, clock and year fields it yields, on the
 * default calendar and on one with its own lengths.
 */
package com.brarora.core.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarora.core.calendar.GenesisCalendar;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class GenesisTimeTest {
    private static final GenesisCalendar DEFAULT = GenesisCalendar.DEFAULT;

    /**
     * Renders ticks as "year-month-day hh:mm:ss" so each case can be read as a single string.
     */
    private static String stamp(GenesisCalendar calendar, long ticks) {
        GenesisDateTime at = GenesisTime.of(calendar, ticks).dateTime();
        return at.formatDate() + " " + at.formatClockWithSeconds();
    }

    @Test
    void datesRollOverAtDayMonthAndYearEnds() {
        assertEquals("1-01-01 00:00:00", stamp(DEFAULT, 0));
        // The last tick of day 30 is tick 23999 of its day, and at 3.6 seconds per tick that is
        // 86396.4 s, which floors to 23:59:56.
        assertEquals("1-01-30 23:59:56", stamp(DEFAULT, 30 * 24000L - 1));
        assertEquals("1-02-01 00:00:00", stamp(DEFAULT, 30 * 24000L));
        // Day index 359 is month 12, day 30, and 12000 ticks is half a day, so the clock reads
        // noon.
        assertEquals("1-12-30 12:00:00", stamp(DEFAULT, 359 * 24000L + 12000));
        assertEquals("2-01-01 06:00:00", stamp(DEFAULT, 360 * 24000L + 6000));
        GenesisTime late = GenesisTime.of(DEFAULT, 359 * 24000L + 12000);
        // Day of year counts from zero, and year progress adds the half day to it: 359.5 of 360
        // days.
        assertEquals(359, late.dayOfYear());
        assertEquals(359.5 / 360, late.yearProgress(), 1e-9);
    }

    @Test
    void everyWholeSecondOfTheDayReadsExactly() {
        // 24000 ticks make 86400 seconds: each tick that is a multiple of 5 falls on a whole second.
        for (long tick = 0; tick < 24000; tick += 5) {
            // 86400 / 24000 = 18 / 5, so tick 5 is second 18 and the division is exact for every
            // tick in this loop.
            long second = tick * 18 / 5;
            String expected = String.format(Locale.ROOT, "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
            assertEquals(expected, GenesisTime.of(DEFAULT, tick).dateTime().formatClockWithSeconds(), "tick " + tick);
        }
    }

    @Test
    void anOddCalendarSplitsDaysAndYearsItsOwnWay() {
        // 1200-tick days of 10 hours of 6 minutes of 20 seconds; 4-day months, 3-month years.
        GenesisCalendar odd = new GenesisCalendar(1200, 20, 6, 10, 4, 3);
        assertEquals(12, odd.daysPerYear());
        // Odd days hold 10 × 6 × 20 = 1200 seconds in 1200 ticks, one second per tick. Tick 599 of
        // year 2, day 1 splits as 4 × 120 + 5 × 20 + 19, which gives 04:05:19.
        assertEquals("2-01-01 04:05:19", stamp(odd, 12 * 1200 + 599));
        assertEquals("1-03-04 09:05:19", stamp(odd, 12 * 1200 - 1));
        // Day index 5 lies in month 2 (days 4 to 7) as its second day, and 300 s is 2 × 120 + 3 ×
        // 20, so hour 2, minute 3.
        GenesisTime t = GenesisTime.of(odd, 5 * 1200 + 300);
        assertEquals(2, t.month());
        assertEquals(2, t.day());
        assertEquals(2, t.hour());
        assertEquals(3, t.minute());
    }
}
