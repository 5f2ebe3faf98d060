/*
 * Checks the yearly natural calendar: which dated events a new year queues, in what order and on
 * which ticks, and how they fire and re-arm. `jumpTo` moves the clock and ticks once, so due
 * events run and crossing a year boundary schedules the new year. `queued` groups the schedule's
 * target ticks by event type. `only` asserts that exactly one event of a type is pending and
 * returns its tick.
 */
package com.brarora.horizon.weather;

import static org.junit.jupiter.api.Assertions.*;

import com.brarora.core.event.GenesisSchedule;
import com.brarora.core.event.ScheduledGenesisEvent;
import com.brarora.horizon.HostTest;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class NaturalCalendarTest extends HostTest {
    private static final long DAY = 24000L;
    /**
     * 360 days, the calendar year that every expected tick below is counted from.
     */
    private static final long YEAR = 360 * DAY;

    /** Moves the clock and ticks once, so due events fire and a crossed year re-dates the calendar. */
    private static void jumpTo(long tick) {
        clock().setTime(tick);
        run("tick 1");
    }

    private static Map<Identifier, List<Long>> queued() {
        return GenesisSchedule.queue(server()).snapshot().stream().collect(Collectors.groupingBy(
                ScheduledGenesisEvent::type, Collectors.mapping(ScheduledGenesisEvent::targetTick, Collectors.toList())));
    }

    private static long only(Identifier type) {
        List<Long> ticks = queued().get(type);
        assertNotNull(ticks, type.toString());
        assertEquals(1, ticks.size(), type.toString());
        return ticks.getFirst();
    }

    @Test
    void aNewYearDatesItsNaturalEventsInOrder() {
        long year = 4 * YEAR;
        // Lands one tick before year 4 and then ticks across the boundary, so the new year's
        // events are scheduled.
        jumpTo(year - 1);
        run("tick 2");
        long now = clock().getTime().totalTicks();

        List<NaturalCalendar.Forecast> upcoming = NaturalCalendar.upcoming(server(), 20);
        // Forecasts come sorted by tick, with inDays being whole days from now, truncated. A limit
        // of 3 caps the list at 3 entries.
        for (int i = 1; i < upcoming.size(); i++) {
            assertTrue(upcoming.get(i - 1).tick() <= upcoming.get(i).tick());
        }
        assertEquals((upcoming.getLast().tick() - now) / DAY, upcoming.getLast().inDays());
        assertEquals(3, NaturalCalendar.upcoming(server(), 3).size());

        long lastFrost = only(NaturalCalendar.LAST_FROST);
        long summer = only(NaturalCalendar.SUMMER_SOLSTICE);
        long leaves = only(NaturalCalendar.LEAF_PEAK);
        long firstFrost = only(NaturalCalendar.FIRST_FROST);
        long firstSnow = only(NaturalCalendar.FIRST_SNOW);
        long winter = only(NaturalCalendar.WINTER_SOLSTICE);
        // The solstices fall at midday on days 90 and 270, the leaf peak at the start of day 230,
        // and the remaining events fall strictly in order between them.
        assertEquals(year + 90 * DAY + DAY / 2, summer);
        assertEquals(year + 270 * DAY + DAY / 2, winter);
        assertEquals(year + 230 * DAY, leaves);
        assertTrue(lastFrost < summer && summer < leaves && leaves < firstFrost && firstFrost < firstSnow && firstSnow < winter);

        // First frost is the first day whose reference night is at or below 0, since the night
        // before stays above 0. Last frost mirrors this, with the following night above 0.
        long frostDay = firstFrost - firstFrost % DAY;
        assertTrue(NaturalCalendar.referenceNight(clock(), frostDay) <= 0f);
        assertTrue(NaturalCalendar.referenceNight(clock(), frostDay - DAY) > 0f);
        long lastFrostDay = lastFrost - lastFrost % DAY;
        assertTrue(NaturalCalendar.referenceNight(clock(), lastFrostDay) <= 0f);
        assertTrue(NaturalCalendar.referenceNight(clock(), lastFrostDay + DAY) > 0f);
        // First snow is dated at midday on the first day whose reference day temperature is at or
        // below 0.
        assertEquals(firstSnow - firstSnow % DAY + DAY / 2, firstSnow);
        assertTrue(NaturalCalendar.referenceDay(clock(), firstSnow - DAY / 2) <= 0f);
        assertTrue(NaturalCalendar.referenceDay(clock(), firstSnow - DAY / 2 - DAY) > 0f);

        long fog = only(NaturalCalendar.FOG_MORNING);
        long fogDay = fog / DAY;
        // The fog morning sits on its day at the fraction given by peakOfDay, and that day must
        // count as foggy in its season.
        assertEquals(fogDay * DAY + (long) (DAY * FogDay.peakOfDay()), fog);
        assertTrue(FogDay.isFoggy(fogDay, clock().seasonAt(fogDay * DAY)));

        NaturalCalendar.scheduleYear(server());
        // Scheduling the same year again leaves a single solstice on the same tick rather than
        // adding another.
        assertEquals(summer, only(NaturalCalendar.SUMMER_SOLSTICE));
    }

    @Test
    void arrivalsTurnTheWeatherAndFogComesBack() {
        jumpTo(6 * YEAR + 1);
        long snow = only(NaturalCalendar.FIRST_SNOW);
        // One tick before first snow, the jump's own tick fires the event, so it is no longer
        // queued. 100 ticks later it is raining.
        jumpTo(snow - 1);
        assertFalse(queued().containsKey(NaturalCalendar.FIRST_SNOW));
        run("tick 100");
        assertTrue(level().isRaining());

        long fog = only(NaturalCalendar.FOG_MORNING);
        jumpTo(fog - 1);
        // The fog morning clears the rain, and a later fog morning is queued in its place.
        run("tick 100");
        assertFalse(level().isRaining());
        assertTrue(only(NaturalCalendar.FOG_MORNING) > fog);
    }

    @Test
    void meteorShowersPeakOnTheirDayAndReArm() {
        jumpTo(8 * YEAR + DAY);
        Map<Identifier, MeteorShower> showers = MeteorShowers.all(level());
        MeteorShower lyrids = showers.get(Identifier.fromNamespaceAndPath("genesis_horizon", "lyrids"));
        assertEquals(3, showers.size());
        // Peak days are 1-based in a 360-day year, so day 113 starts 112 days in. The peak is
        // dated at that day's midday.
        int peakDay = lyrids.peakDay(360);
        assertEquals(113, peakDay);
        long peak = 8 * YEAR + (peakDay - 1) * DAY + DAY / 2;
        assertTrue(queued().get(MeteorShowers.PEAK).contains(peak));

        // The jump's tick reaches the peak, which fires and re-queues a year later, keeping 3
        // pending peaks.
        jumpTo(peak - 1);
        List<Long> peaks = queued().get(MeteorShowers.PEAK);
        assertFalse(peaks.contains(peak));
        assertTrue(peaks.contains(peak + YEAR));
        assertEquals(3, peaks.size());
        String sky = run("/genesis sky");
        assertTrue(sky.contains(String.format(Locale.ROOT, "meteors %.1f a minute, shower genesis_horizon:lyrids\n", lyrids.peakRate())), sky);
        // 30 days past the peak, no shower is active and the sky command reports a meteor rate of
        // 0.
        clock().setTime(peak + 30 * DAY);
        assertTrue(run("/genesis sky").contains("meteors 0.0 a minute, shower none\n"));

        MeteorShower yearEnd = new MeteorShower(0.99f, 0.02f, 2f, 45f, 0f, 0xFFFFFF, 1f);
        // A shower built with these values still counts on day 2 of a 360-day year, but not on day
        // 10.
        assertTrue(yearEnd.weightOn(2, 360) > 0f);
        assertEquals(0f, yearEnd.weightOn(10, 360));
    }
}
