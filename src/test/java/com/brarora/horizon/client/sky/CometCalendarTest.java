/*
 * Checks the comet schedule: CometCalendar.of(year, daysInYear) returns an apparition or null, and
 * the same arguments give an equal result. comet() returns the first year below 100 that has a
 * comet for the given year length, and fails if there is none.
 */
package com.brarora.horizon.client.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

class CometCalendarTest {
    private static CometCalendar.Apparition comet(int days) {
        return LongStream.range(0, 100).mapToObj(y -> CometCalendar.of(y, days)).filter(c -> c != null).findFirst().orElseThrow();
    }

    @Test
    void aboutHalfTheYearsGetTheSameCometEveryTime() {
        // Between 1000 and 1200 of 2000 years get a comet in a 360-day year.
        long years = LongStream.range(0, 2000).filter(y -> CometCalendar.of(y, 360) != null).count();
        assertTrue(years > 1000 && years < 1200, "years with a comet: " + years);
        CometCalendar.Apparition c = comet(360);
        assertEquals(c, CometCalendar.of(c.year(), 360));
    }

    @Test
    void windowFitsTheYearAndBrightnessArcsToThePeak() {
        for (long y = 0; y < 300; y++) {
            CometCalendar.Apparition c = CometCalendar.of(y, 360);
            if (c == null) continue;
            // Windows run 10 to 18 days and end within the year; brightness is 0 at the start and
            // just after the end, and peaks at the midpoint with the full tail.
            assertTrue(c.length() >= 10 && c.length() <= 18 && c.startDay() + c.length() <= 360, c.toString());
            double mid = c.startDay() + c.length() / 2;
            assertEquals(c.peak(), c.brightness(mid), 1e-6);
            assertEquals(c.tailRadians(), c.tailOn(mid), 1e-6);
            assertEquals(0.0F, c.brightness(c.startDay()));
            assertEquals(0.0F, c.brightness(c.startDay() + c.length() + 0.01));
            assertTrue(c.brightness(c.startDay() + 0.5) > 0.0F);
            // A day before the start the tail is already at 0.35 of full.
            assertEquals(0.35F * c.tailRadians(), c.tailOn(c.startDay() - 1), 1e-6);
            double ra = c.raOn(c.startDay() + 400);
            assertTrue(ra >= 0 && ra < 24, "ra " + ra);
            // Right ascension drifts 0.045 hours a day, wrapped into 0..24; 400 days add 18 hours.
            assertEquals((c.raHours() + 0.045 * 400) % 24, ra, 1e-9);
        }
    }

    @Test
    void shortYearsGetShortWindows() {
        CometCalendar.Apparition twenty = comet(20);
        // A 20-day year gets a 3-day window inside it, and a 0-day year still gets 2 days starting
        // at day 0.
        assertEquals(3.0, twenty.length(), 1e-9);
        assertTrue(twenty.startDay() + 3.0 <= 20);
        CometCalendar.Apparition none = comet(0);
        assertEquals(2.0, none.length(), 1e-9);
        assertEquals(0.0, none.startDay());
    }
}
