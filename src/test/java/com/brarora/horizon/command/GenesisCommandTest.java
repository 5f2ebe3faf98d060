/*
 * Runs /genesis subcommands on the test host and checks their text replies with regular
 * expressions. It also checks side effects on the weather data, the server config file, the client
 * sandstorm state and the game clock. Helpers find a pattern or fail with the full output, and
 * clear the skies before weather checks because a day change may roll rain or a sandstorm. Tests
 * that change the player's position, permissions, the clock or the config restore them in finally
 * blocks. The last test builds a command source by hand to check the reply when the clock is
 * unavailable.
 */
package com.brarora.horizon.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.weather.GenesisWeather;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.farming.CropClimate;
import com.brarora.horizon.farming.CropFertility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class GenesisCommandTest extends HostTest {

    private static Matcher find(String regex, String text) {
        // Uses find rather than matches, so a pattern may match anywhere in the text unless it is
        // anchored with ^ or $.
        Matcher m = Pattern.compile(regex).matcher(text);
        // The failure message is built only when needed and shows the whole output next to the
        // pattern.
        assertTrue(m.find(), () -> "no match for " + regex + " in:\n" + text);
        return m;
    }

    /** Clear weather and no sandstorm (a day change may roll either). */
    private static void clearSkies() {
        // Sets clear weather for 2000 ticks with no rain or thunder, and lets 120 ticks pass
        // before any sandstorm is stopped.
        server().setWeatherParameters(2000, 0, false, false);
        run("tick 120", "/genesis weather sandstorm stop");
    }

    @Test
    void seasonWeatherRollsASpellThatChangesTheWeather() {
        for (String line : List.of("/genesis season weather", "/genesis weather roll")) {
            clearSkies();
            // The target intensity and wind are set to marked values first, so a changed value
            // proves that the roll wrote new ones.
            GenesisWeather.setTarget(server(), 0.123f, 0.987f);
            String out = run(line);
            String season = Component.translatable(clock().getSeason().getTranslationKey()).getString();
            assertEquals("Rolled new weather for " + season + ".", out);
            run("tick 40");
            var data = weather();
            // The wind target must be replaced by every roll.
            assertNotEquals(0.987f, data.targetWind(), line);
            // A wet spell sets its own intensity once the rain is falling; a dry one keeps it.
            assertEquals(level().isRaining(), data.targetIntensity() != 0.123f, line);
        }
    }

    @Test
    void seasonEffectsSwitchIsShownSetAndSavedToTheServerConfig() throws IOException {
        // The server config file lives in the FML config directory under this name; the test reads
        // it to prove the switch was saved.
        Path file = FMLPaths.CONFIGDIR.get().resolve("genesis_horizon-server.toml");
        try {
            assertEquals("Season effects: off", run("/genesis season effects off"));
            assertEquals("Season effects: off", run("/genesis season effects"));
            assertFalse(HorizonConfig.EFFECTS_ENABLED.getAsBoolean());
            // The pattern needs enabled = false after the [effects] header with no other [ in
            // between, so the key must belong to that section.
            find("\\[effects]\n[^\\[]*?\n\\s*enabled = false\n", Files.readString(file));
            // With effects off, rolling seasonal weather is refused.
            assertEquals("Seasonal weather is turned off.", run("/genesis season weather"));
        } finally {
            // The switch is turned back on even if a check fails; the file is then checked again
            // for enabled = true.
            assertEquals("Season effects: on", run("/genesis season effects on"));
        }
        find("\\[effects]\n[^\\[]*?\n\\s*enabled = true\n", Files.readString(file));
    }

    @Test
    void sandstormStartsRunsReachesTheClientAndStops() {
        clearSkies();
        // Starting with 2 minutes, the status shows the full 2m 00s at 0% strength while the storm
        // approaches.
        assertEquals("Sandstorm started for 2m 00s.", run("/genesis weather sandstorm start 2"));
        assertTrue(run("/genesis weather sandstorm").startsWith("Sandstorm: 2m 00s left, 0% strength, approaching"));
        // 100 ticks are 5 seconds at 20 ticks a second, so about 1m 55s remains; the check accepts
        // anything under 1m 57s and needs some strength.
        run("tick 100");
        Matcher m = find("Sandstorm: 1m (\\d\\d)s left, (\\d+)% strength", run("/genesis weather sandstorm"));
        assertTrue(Integer.parseInt(m.group(1)) < 57 && Integer.parseInt(m.group(2)) > 0, m.group());
        // The status came from the server, so this checks that a payload also reached the client.
        assertTrue(ClientSandstorm.isActive(), "the client got no sandstorm payload");

        assertEquals("Sandstorm stopped.", run("/genesis weather sandstorm stop"));
        assertEquals("Sandstorm: no", run("/genesis weather sandstorm"));
        assertEquals(0f, ClientSandstorm.strength());

        int max = HorizonConfig.SANDSTORM_MAX_MINUTES.getAsInt();
        // Without a number of minutes, the storm runs for the configured maximum.
        assertEquals(String.format(Locale.ROOT, "Sandstorm started for %dm 00s.", max), run("/genesis weather sandstorm start"));
        run("/genesis weather sandstorm stop");
        // 121 is over the limit of 120, and the rejected command starts no storm.
        assertTrue(run("/genesis weather sandstorm start 121").contains("must not be more than 120"));
        assertEquals("Sandstorm: no", run("/genesis weather sandstorm"));
    }

    @Test
    void climateReportsTheWorldAtThePlayer() {
        String plains = run("/genesis climate");
        // Values that vary with time are matched by shape only, while fixed ones, such as the
        // plains base temperature 0.80 and the biome part 13.0, are matched exactly.
        find("Offset -?\\d+\\.\\d\\d, Spring, \\d+% through", plains);
        find("Biome: minecraft:plains\nTemperature: base 0\\.80, now -?\\d+\\.\\d\\d\n", plains);
        find("Degrees: -?\\d+\\.\\d °C, freezing (yes|no)\nBiome 13\\.0, altitude 0\\.0, time -?\\d+\\.\\d, "
                + "season -?\\d+\\.\\d, weather -?\\d+\\.\\d, local 0\\.0\nHumidity: \\d+%\nTropical: no\n"
                + "Precipitation: (rain|snow)\nSandstorm biome: no", plains);
        float now = Float.parseFloat(find("now (-?\\d+\\.\\d\\d)", plains).group(1));
        // Precipitation follows the current temperature: below 0.15 it must be snow, otherwise
        // rain.
        assertEquals(now < 0.15f ? "snow" : "rain", find("Precipitation: (\\w+)", plains).group(1));

        double x = player().getX(), y = player().getY(), z = player().getZ();
        try {
            // x 700 is desert, with a base of 2.00, a biome part of 37.0, no precipitation and
            // sandstorms allowed.
            player().snapTo(700.5, 64, 0.5, 0, 0);
            String desert = run("/genesis climate");
            find("Biome: minecraft:desert\nTemperature: base 2\\.00", desert);
            find("Biome 37\\.0, altitude 0\\.0, ", desert);
            find("Precipitation: none\nSandstorm biome: yes", desert);
        } finally {
            player().snapTo(x, y, z, 0, 0);
        }
    }

    @Test
    void calendarEventsListUpcomingDatesWithTheirDayCounts() {
        String out = run("/genesis calendar events");
        String[] lines = out.split("\n");
        assertEquals("Coming natural events:", lines[0]);
        long nowDay = clock().getTime().totalDays();
        int perMonth = clock().getCalendar().daysPerMonth(), perYear = clock().getCalendar().daysPerYear();
        List<String> names = new ArrayList<>();
        long lastDays = -1;
        for (int i = 1; i < lines.length; i++) {
            Matcher m = find("^ (.+) on (\\d+)-(\\d\\d)-(\\d\\d) \\(in (\\d+) days\\)$", lines[i]);
            // Turns a 1-based year-month-day into a 0-based day count; with 30 days a month and
            // 120 a year, 2-03-05 gives 120 + 60 + 4 = 184.
            long dayIndex = (Long.parseLong(m.group(2)) - 1) * perYear
                    + (Long.parseLong(m.group(3)) - 1) * perMonth + Long.parseLong(m.group(4)) - 1;
            long in = Long.parseLong(m.group(5));
            // The printed count may equal the date difference or be one less.
            assertTrue(dayIndex - nowDay == in || dayIndex - nowDay == in + 1, lines[i]);
            // Counts must never decrease, so the events are listed soonest first.
            assertTrue(in >= lastDays, "not in date order: " + out);
            lastDays = in;
            names.add(m.group(1));
        }
        // Between 4 and 12 event lines follow the heading.
        assertTrue(lines.length > 4 && lines.length <= 13, out);
        assertTrue(names.contains("First frost") && names.contains("Winter solstice"), out);
        // A leftover "event." in the text would be an untranslated key.
        assertFalse(out.contains("event."), out);
    }

    @Test
    void skyReadsTheChannelsAndProfilesAtTheGivenPlaceAndTime() {
        long start = clock().getTime().totalTicks();
        try {
            // Rounds down to the start of the current 24000-tick day and adds 12000; for example,
            // a start of 30000 gives 36000. The later +24000 is the start of the next day, which
            // the test reads as midnight.
            clock().setTime(start - start % 24000 + 12000);
            String noon = run("/genesis sky");
            // The whole report must match line by line, with stars at 0.00 and the plains day
            // profile alone at 100%.
            find("^Sky #[0-9A-F]{6}, fog #[0-9A-F]{6}, clouds #[0-9A-F]{6}\nAurora: strength \\d\\.\\d\\d, colour #[0-9A-F]{6}, "
                    + "activity \\d\\.\\d\\d\nNight: stars 0\\.00, meteors \\d+\\.\\d a minute, shower .+\nRainbow: .+\n"
                    + "Air: mist \\d\\.\\d\\d, mist colour #[0-9A-F]{6}, ambient \\d\\.\\d\\d\n"
                    + "Fog: start \\d+, end \\d+, sky fog end \\d+, cloud height \\d+\nHorizon band: #[0-9A-F]{6}, alpha \\d\\.\\d\\d\n"
                    + "Sky profiles:\n  genesis_horizon:biome/plains_day 100%$", noon);
            // Coordinates select another place; x 1000 is badlands, whose horizon band must differ
            // from the one over the plains.
            String badlands = run("/genesis sky 1000 64 0");
            find("genesis_horizon:biome/badlands_day 100%$", badlands);
            assertNotEquals(find("Horizon band: .*", noon).group(), find("Horizon band: .*", badlands).group());

            clock().setTime(start - start % 24000 + 24000);
            String midnight = run("/genesis sky");
            assertTrue(Float.parseFloat(find("stars (\\d\\.\\d\\d)", midnight).group(1)) > 0.3f, midnight);
            find("plains_night 100%$", midnight);
            assertNotEquals(find("^Sky #\\w+", noon).group(), find("^Sky #\\w+", midnight).group());
            // There is no aurora over the plains at midnight, while the snowy plains at x 500 must
            // show one stronger than 0.3.
            assertEquals("0.00", find("Aurora: strength (\\d\\.\\d\\d)", midnight).group(1));
            String snowy = run("/genesis sky 500 64 0");
            assertTrue(Float.parseFloat(find("Aurora: strength (\\d\\.\\d\\d)", snowy).group(1)) > 0.3f, snowy);
            find("snowy_plains_night 100%$", snowy);
        } finally {
            // The clock is put back so later tests see the time they started with.
            clock().setTime(start);
        }
    }

    @Test
    void cropReportsGrowthFactorsSeasonWindowAndShelter() {
        BlockPos crop = new BlockPos(20, 64, 20);
        // Wheat on farmland at 20 64 20 gives a real crop to report on.
        run("place farmland 20 63 20", "place wheat 20 64 20");
        String open = run("/genesis crop 20 64 20");
        CropClimate climate = CropFertility.climateFor(Blocks.WHEAT.defaultBlockState());
        // The temperature window comes from the same CropClimate the mod uses for wheat, printed
        // with two decimals.
        find("^Crop: Wheat Crops at 20, 64, 20\nGrowth \\d+% \\(temperature \\d+%, humidity \\d+%\\)\n"
                + "Season: (Early|Mid|Late) Spring\nTemperature -?\\d+\\.\\d\\d, window "
                + String.format(Locale.ROOT, "%.2f to %.2f", climate.minTemperature(), climate.maxTemperature())
                + "\nShelter: Open air\nCondition: .+$", open);
        var result = CropFertility.evaluate(level(), crop, climate);
        // The shown temperature must match the evaluation within 0.1, since it is rounded for
        // display.
        assertEquals(result.temperature(), Float.parseFloat(find("Temperature (-?[\\d.]+),", open).group(1)), 0.1f);

        // Glass two blocks above the crop turns the shelter into a greenhouse; the glass is
        // removed afterwards.
        run("place glass 20 66 20");
        find("Shelter: Greenhouse", run("/genesis crop 20 64 20"));
        run("place air 20 66 20");

        // A target that is not a crop is named in the reply, followed by an example.
        assertEquals("Grass Block is not a crop.\nExample: /genesis crop ~ ~-1 ~", run("/genesis crop 20 63 21"));
        // Without coordinates the target follows the player, who here finds only air.
        assertEquals("Air is not a crop.\nExample: /genesis crop ~ ~-1 ~", run("/genesis crop"));
        double x = player().getX(), y = player().getY(), z = player().getZ();
        try {
            // Standing two blocks above the crop and looking straight down, the player finds the
            // wheat with the same bare command.
            player().snapTo(20.5, 66, 20.5, 0, 90);
            find("^Crop: Wheat Crops at 20, 64, 20\n", run("/genesis crop"));
        } finally {
            player().snapTo(x, y, z, 0, 0);
        }
        // With farming disabled the report is refused; the option is restored in finally.
        HorizonConfig.FARMING_ENABLED.set(false);
        try {
            assertEquals("Seasonal farming is turned off here.", run("/genesis crop 20 64 20"));
        } finally {
            HorizonConfig.FARMING_ENABLED.set(true);
        }
    }

    @Test
    void helpListsTheLinesTheModAdds() {
        String out = run("/genesis help");
        for (String usage : List.of("/genesis sky", "/genesis climate", "/genesis crop", "/genesis weather sandstorm",
                "/genesis season weather", "/genesis calendar events", "/genesis particles", "/genesis particles edit",
                "/genesis palette", "/genesis visuals", "/genesis sky comet", "/genesis sky meteor <start|stop>")) {
            // Each usage must start a line and be followed by " - " and a description that begins
            // with a capital letter.
            find("\n" + Pattern.quote(usage) + " - [A-Z][^\n]+", out);
        }
        // A raw translation key in the text would mean a missing translation.
        assertFalse(out.contains("commands.genesis_horizon"), out);
    }

    @Test
    void gameMasterSubcommandsNeedLevelTwoWhileQueriesAnswerAnyone() {
        clearSkies();
        GenesisWeather.setTarget(server(), 0.321f, 0.654f);
        // Level 1 lacks the rights for the subcommands that change things.
        player().setPermissions(new PermissionSet(1));
        try {
            for (String line : List.of("/genesis season weather", "/genesis weather roll", "/genesis season effects off",
                    "/genesis weather sandstorm start 3", "/genesis weather sandstorm stop")) {
                String out = run(line);
                // Each refused command must answer with something, but not with one of the success
                // replies.
                assertTrue(!out.isEmpty() && !out.matches("(?s)(Rolled|Season effects|Sandstorm).*"), line + ": " + out);
            }
            // Queries still answer at level 1.
            assertEquals("Sandstorm: no", run("/genesis weather sandstorm"));
            assertTrue(run("/genesis climate").startsWith("Offset"));
            // The wind target and the effects switch are unchanged, so none of the refused
            // commands ran.
            assertEquals(0.654f, weather().targetWind());
            assertTrue(HorizonConfig.EFFECTS_ENABLED.getAsBoolean());
            // At level 2 the effects query answers as usual; finally restores the owner's rights.
            player().setPermissions(new PermissionSet(2));
            assertEquals("Season effects: on", run("/genesis season effects"));
        } finally {
            player().setPermissions(PermissionSet.OWNER);
        }
    }

    @Test
    void commandsNeedingTheClockFailWithoutAManager() {
        for (String line : List.of("genesis climate", "genesis calendar events", "genesis season weather")) {
            StringBuilder out = new StringBuilder();
            // Messages sent to this source are appended to out, so the test sees exactly the
            // reply.
            var source = new CommandSourceStack(c -> out.append(c.getString()), Vec3.ZERO, level(),
                    PermissionSet.OWNER, null, null);
            server().getCommands().performPrefixedCommand(source, line);
            // Each command must reply with nothing but the translated text for an unavailable
            // clock.
            assertEquals(Component.translatable("commands.genesis_core.time.unavailable").getString(), out.toString(), line);
        }
    }
}
