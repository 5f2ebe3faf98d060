/*
 * Uses each instrument item through the host's command runner and checks the text it prints to
 * chat, the action bar or a screen. The clock is moved with `clock().setTime` so dates and
 * countdowns can be traced exactly. `standAt` moves the player along x to reach columns with
 * different climates and ticks once so readings follow. `access` sets permissions and game mode on
 * both the server and client player, because the dial's refusal depends on both. Tests that move
 * the player, change access or hold weather restore it in `finally`.
 */
package com.brarora.horizon.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.event.GenesisSchedule;
import com.brarora.core.event.ScheduledGenesisEvent;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.weather.WeatherKind;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.network.DialActionPayload.Action;
import com.brarora.horizon.weather.NaturalCalendar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

class InstrumentItemsTest extends HostTest {
    /**
     * Ticks per day, used to place the clock a known number of days before a dated moment.
     */
    private static final long DAY = 24000L;

    private static void standAt(double x) {
        // Keeps y 64, z 0.5 and a zero rotation, changing only x. The tick lets the move register
        // before an instrument is used.
        player().snapTo(x, 64, 0.5, 0, 0);
        run("tick");
    }

    private static void access(PermissionSet permissions, GameType mode) {
        player().setPermissions(permissions);
        player().gameMode.changeGameModeForPlayer(mode);
        // The client player gets the same permissions and mode, so the client side does not
        // disagree with the server.
        Minecraft.getInstance().player.setPermissions(permissions);
        Minecraft.getInstance().player.setGameMode(mode);
    }

    @Test
    void eachInstrumentReadsTheWorld() {
        // All five instruments run in one call, and their output is joined. Each pattern below
        // checks the shape of one instrument's reading.
        String out = run("use calendar", "use pocket_watch", "use barometer", "use thermometer", "use genesis_dial");
        assertTrue(Pattern.compile("Year \\d+, month \\d+, day \\d+, \\d\\d:\\d\\d, \\w+ \\w+").matcher(out).find(), out);
        assertTrue(Pattern.compile("(Spring|Summer|Autumn|Winter) comes in \\d+ days").matcher(out).find(), out);
        assertTrue(Pattern.compile("The glass reads (change|fair|very dry|rain|stormy)").matcher(out).find(), out);
        assertTrue(Pattern.compile("[+-]\\d+\\.\\d °C, (freezing|above freezing)").matcher(out).find(), out);
        assertTrue(out.contains("[screen] Genesis Dial"), out);
        // Closes the dial's screen so the next run starts with no screen open.
        Minecraft.getInstance().setScreen(null);

        // 1200 ticks later, the watch's time string must have changed.
        String before = clock(run("use pocket_watch"));
        run("tick 1200");
        assertNotEquals(before, clock(run("use pocket_watch")));
    }

    private static String clock(String out) {
        // Pulls the HH:MM:SS part of the watch line and fails the test when no such line was
        // printed.
        Matcher m = Pattern.compile("It is (\\d\\d:\\d\\d:\\d\\d), \\w+").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void dialRefusesNonOperatorInSurvivalButOpensForCreative() {
        try {
            access(PermissionSet.NONE, GameType.SURVIVAL);
            String out = run("use genesis_dial");
            // A survival player without permissions gets a refusal and no screen.
            assertTrue(out.contains("[action bar] Only operators"), out);
            assertFalse(out.contains("[screen]"), out);

            access(PermissionSet.NONE, GameType.CREATIVE);
            // Creative mode opens the dial even with no permissions.
            out = run("use genesis_dial");
            assertTrue(out.contains("[screen] Genesis Dial"), out);
            assertFalse(out.contains("Only operators"), out);
        } finally {
            // Returns to owner permissions in survival and closes any screen, the state other
            // tests expect.
            access(PermissionSet.OWNER, GameType.SURVIVAL);
            Minecraft.getInstance().setScreen(null);
        }
    }

    @Test
    void calendarRoundsDaysToNextSeasonUpAndDatesFromTheClock() {
        long summer = clock().tickForSeason(Season.SUMMER, SeasonPhase.EARLY).orElseThrow();
        // The clock sits DAY + 2 ticks before early summer. The calendar rounds that up to 2 days,
        // and the date shows the last minute of late spring.
        clock().setTime(summer - DAY - 2);
        String out = run("use calendar");
        assertTrue(out.contains("Summer comes in 2 days"), out);
        assertTrue(Pattern.compile("Year \\d+, month 3, day 29, 23:59, Late Spring").matcher(out).find(), out);
    }

    @Test
    void calendarNamesTheTropicsOnlyThere() {
        try {
            standAt(0.5);
            // x 0.5 gives no tropics note, while x 1700.5 lies in the tropics and gets the
            // mild-seasons line.
            assertFalse(run("use calendar").contains("tropics"));
            standAt(1700.5);
            assertTrue(run("use calendar").contains("Seasons are mild in the tropics."));
        } finally {
            standAt(0.5);
        }
    }

    @Test
    void barometerReadsStormBeforeRain() {
        // 20:00, hours from any dated event that clears the weather; the tick runs those already due.
        clock().setTime(5 * DAY + 20000);
        run("tick");
        try {
            // Holds a storm for 150 ticks so the glass settles on stormy. Then it holds rain for
            // 60 ticks and expects rain.
            dial(Action.SET_WEATHER, WeatherKind.STORM.ordinal());
            run("tick 150");
            assertTrue(run("use barometer").contains("The glass reads stormy"));
            dial(Action.SET_WEATHER, WeatherKind.RAIN.ordinal());
            run("tick 60");
            assertTrue(run("use barometer").contains("The glass reads rain"));
        } finally {
            // Clears the weather and gives it 100 ticks to settle, so later tests start clear.
            dial(Action.SET_WEATHER, WeatherKind.CLEAR.ordinal());
            run("tick 100");
        }
    }

    @Test
    void barometerAndWatchCountDaysToTheNextDatedEvent() {
        clock().setTime(10 * DAY + 6000);
        run("tick");
        // After a tick at day 10, the year is scheduled again so the queue holds dated events. The
        // first queued event and its translated name set the expectations below.
        NaturalCalendar.scheduleYear(server());
        ScheduledGenesisEvent next = GenesisSchedule.queue(server()).snapshot().getFirst();
        String name = Component.translatable("event." + next.type().getNamespace() + "." + next.type().getPath()).getString();

        clock().setTime(next.targetTick() - DAY - 1);
        // DAY + 1 ticks before the event, the barometer says tomorrow and the watch counts 1 day.
        String out = run("use barometer", "use pocket_watch");
        assertTrue(out.contains(name + ": tomorrow"), out);
        assertTrue(out.contains(name + " in 1 days"), out);

        clock().setTime(next.targetTick() - 3 * DAY - 1);
        // 3·DAY + 1 ticks before, both instruments read 3 days.
        out = run("use barometer", "use pocket_watch");
        assertTrue(out.contains(name + ": in 3 days"), out);
        assertTrue(out.contains(name + " in 3 days"), out);

        clock().setTime(next.targetTick() - 4 * DAY - 1);
        out = run("use barometer", "use pocket_watch");
        // At 4 days the barometer still lists the event, but the watch no longer does.
        assertTrue(out.contains(name + ": in 4 days"), out);
        assertFalse(out.contains(name + " in 4 days"), out);

        clock().setTime(next.targetTick() - 2);
        // Two ticks before the event, the barometer reads today.
        assertTrue(run("use barometer").contains(name + ": today"));
    }

    @Test
    void thermometerReadsTheTemperatureWherePlayerStands() {
        // Fixes the time of day before sampling. standAt's tick makes the reading follow each
        // column.
        clock().setTime(6000);
        try {
            standAt(512.5);
            String cold = run("use thermometer");
            // x 512.5 reads freezing, while x 768.5 reads above freezing.
            assertTrue(cold.endsWith("°C, freezing"), cold);
            standAt(768.5);
            String warm = run("use thermometer");
            assertTrue(warm.endsWith("°C, above freezing"), warm);
            // The reading starts with a signed number, which parseFloat accepts. It must match
            // GenesisTemperature within 0.15, which allows for the one-decimal display.
            float shown = Float.parseFloat(warm.substring(0, warm.indexOf(' ')));
            assertEquals(GenesisTemperature.at(level(), player().blockPosition()), shown, 0.15f);
        } finally {
            standAt(0.5);
        }
    }
}
