/*
 * Sets a start-month season provider on the live server clock and walks every day of a year,
 * checking the current season, its progress and the ticks to the next change. The test puts the
 * provider and the time back afterwards, because the clock is shared with any other test that runs
 * in the same host.
 */
package com.brarora.core.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonProviders;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.config.HorizonConfig;

import org.junit.jupiter.api.Test;

class GenesisTimeManagerTest extends HostTest {
    private static final long DAY = 24000;

    @Test
    void everyDayKnowsItsSeasonProgressAndTheTicksToTheNext() {
        GenesisTimeManager manager = clock();
        // The current time is saved so that the finally block can restore it.
        long before = manager.getTime().totalTicks();
        // Winter wraps over the new year: it starts in month 12 and runs to the end of month 2.
        manager.setSeasonProvider(SeasonProviders.byStartMonths(manager.getCalendar(), 3, 6, 9, 12));
        try {
            // Winter runs from day 330 to day 60, which is 90 days. Day 15 is 45 days into it, so
            // progress is 0.5, and the change comes at day 60, 45 days ahead.
            manager.setTime(15 * DAY);
            assertEquals(Season.WINTER, manager.getSeason());
            assertEquals(0.5f, manager.getSeasonProgress(), 1e-6);
            assertEquals(45 * DAY, manager.getTicksUntilNextSeason());
            for (long day = 0; day < 360; day++) {
                manager.setTime(day * DAY);
                long until = manager.getTicksUntilNextSeason();
                // Seasons change at days 60, 150, 240 and 330. After day 330, the next change is
                // day 60 of the following year, written as 420.
                long next = (day < 60 ? 60 : day < 150 ? 150 : day < 240 ? 240 : day < 330 ? 330 : 420) - day;
                assertEquals(next * DAY, until, "day " + day);
                // The change must land on exactly that tick: the tick it names is already the next
                // season, and the tick before it is still the current one.
                assertEquals(manager.getSeason().next(), manager.seasonAt(day * DAY + until), "day " + day);
                assertEquals(manager.getSeason(), manager.seasonAt(day * DAY + until - 1), "day " + day);
            }
        } finally {
            // Puts back the provider built from the config, so later tests see the host's usual
            // seasons.
            manager.setSeasonProvider(HorizonConfig.createSeasonProvider(manager.getCalendar()));
            manager.setTime(before);
        }
    }
}
