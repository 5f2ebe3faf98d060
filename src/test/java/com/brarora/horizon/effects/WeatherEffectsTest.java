/*
 * Tests weather-driven world effects on the running host: sandstorm drift, heat, save and restore,
 * and daily rolls; seasonal weather spells; puddles, mud and glaze ice from rain; and rainbows
 * after daytime showers. The shared helpers also serve the snow tests. One sets a season while
 * cancelling three scheduled event types before and after the change; one counts matching blocks
 * in a box from y 60 to 72; one reads local temperature. Sampling radii are narrowed in @BeforeAll
 * so effects show up within a few hundred ticks.
 */
package com.brarora.horizon.effects;

import static org.junit.jupiter.api.Assertions.*;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.event.GenesisSchedule;
import com.brarora.core.event.ScheduledGenesisEvent;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.GenesisWeatherEvent;
import com.brarora.core.weather.WeatherKind;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.weather.ClientRainbow;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.network.DialActionPayload.Action;
import com.brarora.horizon.registry.HorizonRegistries;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WeatherEffectsTest extends HostTest {
    /**
     * Schedule type of rainbow events, used to cancel them and to find them in the queue.
     */
    static final Identifier RAINBOW = Identifier.fromNamespaceAndPath("genesis_horizon", "rainbow");

    @BeforeAll
    static void closeSampling() {
        HorizonConfig.SNOW_RADIUS.set(8);
        HorizonConfig.SNOW_ATTEMPTS_PER_TICK.set(64);
        HorizonConfig.PUDDLE_RADIUS.set(8);
        HorizonConfig.PUDDLE_ATTEMPTS_PER_TICK.set(64);
    }

    /** A season's first day plus {@code days}, with no natural-calendar weather on the way or after. */
    static void season(int ordinal, int days) {
        // Cancelling both before and after the season change removes fog, frost and first-snow
        // events, whether queued earlier or by the change itself.
        calm();
        dial(Action.SET_SEASON, ordinal);
        if (days > 0) dial(Action.SHIFT_DAYS, days);
        run("tick 1");
        calm();
    }

    private static void calm() {
        for (String type : List.of("fog_morning", "first_frost", "first_snow")) {
            GenesisSchedule.cancel(server(), Identifier.fromNamespaceAndPath("genesis_horizon", type));
        }
    }

    /** Blocks matching {@code test} in the square of radius {@code r} around (cx, cz), y 60 to 72. */
    static int count(int cx, int cz, int r, Predicate<BlockState> test) {
        // With r = 8 the scan covers 17 by 17 columns at 13 heights each.
        int found = 0;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                for (int y = 60; y <= 72; y++) if (test.test(level().getBlockState(new BlockPos(x, y, z)))) found++;
            }
        }
        return found;
    }

    static float heat(Level level, int x, int y, int z) {
        return GenesisTemperature.breakdown(level, new BlockPos(x, y, z)).local();
    }

    @Test
    void sandstormDriftsSandOverTheDesert() {
        player().snapTo(768.5, 64, 0.5, 0, 0);
        // A start value of 1 is one minute, or 1200 ticks, as the saved totals below show. After
        // 300 ticks the desert at x 768 should hold over 20 sand layers, and the client should see
        // a strength above half.
        run("/genesis weather sandstorm start 1", "tick 300");
        assertTrue(count(768, 0, 8, state -> state.is(HorizonRegistries.SAND_LAYER.get())) > 20);
        assertTrue(ClientSandstorm.strength() > 0.5f);
        run("/genesis weather sandstorm stop");
    }

    @Test
    void sandstormHeatsOnlyOpenDryGroundWhileItBlows() {
        run("/genesis weather sandstorm start 5", "tick 100");
        // Stone at y 70 roofs the column. Heat is 2 at y 80 above it on both server and client, 0
        // at y 65 under the stone, and 0 away from the desert. After stop, the heat is 0 on both
        // sides.
        level().setBlock(new BlockPos(800, 70, 0), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(2f, heat(level(), 800, 80, 0), 1e-4f);
        assertEquals(2f, heat(Minecraft.getInstance().level, 800, 80, 0), 1e-4f);
        assertEquals(0f, heat(level(), 800, 65, 0));
        assertEquals(0f, heat(level(), 0, 80, 0));

        run("/genesis weather sandstorm stop");
        assertEquals(0f, heat(level(), 800, 80, 0));
        assertEquals(0f, heat(Minecraft.getInstance().level, 800, 80, 0));
    }

    @Test
    void sandstormIsSavedWithTheWorldAndRestored() {
        run("/genesis weather sandstorm start 1", "tick 99");
        // The stopping event clears the live storm, but the saved data still holds it as active.
        // Of its 1200 ticks, 1100 remain, which the restored status shows as 55s.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server()));
        server().saveEverything();
        assertEquals("Sandstorm: no", run("/genesis weather sandstorm"));

        Path folder = FMLPaths.GAMEDIR.get().resolve("world/data");
        SandstormController.Data saved = new DimensionDataStorage(folder).get(SandstormController.Data.TYPE);
        assertTrue(saved.active);
        assertEquals(1100, saved.remainingTicks);
        assertEquals(1200, saved.totalTicks);
        level().getDataStorage().set(SandstormController.Data.TYPE, saved);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server()));
        assertTrue(run("/genesis weather sandstorm").startsWith("Sandstorm: 55s left, 78% strength, approaching"));

        run("/genesis weather sandstorm stop");
        saved.active = true;
        // After stop, setting only the active flag on the same data object does not bring the
        // storm back on restart.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server()));
        assertEquals("Sandstorm: no", run("/genesis weather sandstorm"));
    }

    @Test
    void dayChangesRollSandstormsBySeasonAndTheSwitchEndsThem() {
        run("/genesis weather sandstorm stop");
        // A summer chance of 1.0 makes entering ordinal 1 roll a storm, which the regex expects to
        // last 2 to 8 minutes. With the switch off, the next day change ends it.
        HorizonConfig.SANDSTORM_SUMMER_CHANCE.set(1.0);
        try {
            season(1, 0);
            String storm = run("/genesis weather sandstorm");
            assertTrue(storm.matches("Sandstorm: [2-8]m \\d\\ds left, .*"), storm);
            HorizonConfig.SANDSTORM_ENABLED.set(false);
            dial(Action.SHIFT_DAYS, 1);
            assertEquals("Sandstorm: no", run("tick 1", "/genesis weather sandstorm"));
        } finally {
            HorizonConfig.SANDSTORM_SUMMER_CHANCE.set(HorizonConfig.SANDSTORM_SUMMER_CHANCE.getDefault());
            HorizonConfig.SANDSTORM_ENABLED.set(true);
        }
    }

    @Test
    void seasonsRollWeatherSpellsOnDayChangeUnlessWeatherIsHeld() {
        HorizonConfig.WeatherProfile summer = HorizonConfig.SUMMER_WEATHER;
        // Rain chance 1, thunder 0 and intensity fixed at 0.9 make the summer roll deterministic.
        // The loop then waits up to 100 ticks for the level to start raining.
        summer.rainChance().set(1.0);
        summer.thunderChance().set(0.0);
        summer.minIntensity().set(0.9);
        summer.maxIntensity().set(0.9);
        try {
            GenesisWeather.force(server(), WeatherKind.CLEAR, 1);
            season(1, 0);
            for (int i = 0; i < 100 && !level().isRaining(); i++) run("tick 1");
            run("tick 1");
            assertTrue(level().isRaining());
            assertEquals(0.9f, weather().targetIntensity());

            // Clear weather held for three days survives the day change, so no spell rolls and
            // intensity stays 0.
            GenesisWeather.force(server(), WeatherKind.CLEAR, 24000 * 3);
            run("tick 100");
            dial(Action.SHIFT_DAYS, 1);
            run("tick 60");
            assertFalse(level().isRaining());
            assertEquals(0f, weather().targetIntensity());
        } finally {
            // Restores every changed summer value to its default and releases the hold, even when
            // an assertion fails.
            for (var value : List.of(summer.rainChance(), summer.thunderChance(), summer.minIntensity(), summer.maxIntensity())) {
                value.set(value.getDefault());
            }
            GenesisWeather.release(server());
        }
    }

    @Test
    void rainWetsWarmGroundAndGlazesColdGround() {
        season(1, 0);
        player().snapTo(0.5, 64, 7000.5, 0, 0);
        for (int x = -3; x <= 3; x++) {
            // Dirt at y 63 gives warm ground for heavy rain to wet. Over 200 puddles and some mud
            // are expected, with no glaze. Then 400 clear ticks dry all of it.
            for (int z = 6997; z <= 7003; z++) level().setBlock(new BlockPos(x, 63, z), Blocks.DIRT.defaultBlockState(), 3);
        }
        GenesisWeather.force(server(), WeatherKind.HEAVY_RAIN, 24000);
        run("tick 300");
        assertTrue(count(0, 7000, 8, state -> state.is(HorizonRegistries.PUDDLE.get())) > 200);
        assertTrue(count(0, 7000, 8, state -> state.is(Blocks.MUD)) > 0);
        assertEquals(0, count(0, 7000, 8, state -> state.is(HorizonRegistries.GLAZE_ICE.get())));

        GenesisWeather.force(server(), WeatherKind.CLEAR, 24000);
        run("tick 400");
        assertEquals(0, count(0, 7000, 8, state -> state.is(HorizonRegistries.PUDDLE.get()) || state.is(Blocks.MUD)));

        season(0, 45);
        player().snapTo(1280.5, 64, 7000.5, 0, 0);
        GenesisWeather.force(server(), WeatherKind.HEAVY_RAIN, 24000);
        run("tick 300");
        // At x 1280 on day 45 of ordinal 0, the same rain glazes over 100 blocks with ice and
        // leaves no puddles.
        assertTrue(count(1280, 7000, 8, state -> state.is(HorizonRegistries.GLAZE_ICE.get())) > 100);
        assertEquals(0, count(1280, 7000, 8, state -> state.is(HorizonRegistries.PUDDLE.get())));
        GenesisWeather.release(server());
    }

    @Test
    void rainbowsFollowRainThatStopsInDaylightOnly() {
        GenesisTimeManager manager = clock();
        GenesisSchedule.cancel(server(), RAINBOW);
        // The start of the current day is whole days times ticks per day. At 1000 ticks in, 60
        // stop events still schedule no rainbow.
        long day = manager.getTime().totalDays() * manager.getCalendar().ticksPerDay();
        manager.setTime(day + 1000);
        for (int i = 0; i < 60; i++) NeoForge.EVENT_BUS.post(new GenesisWeatherEvent.PrecipitationStopped(server(), 1f));
        assertTrue(rainbow().isEmpty());

        long morning = day;
        while (solar(manager, morning) < 0.03) morning += 20;
        long due = showerBreaksIntoRainbow(manager, morning);
        // Rain forced past the due tick leaves the rainbow at strength 0 and the sky report
        // showing none.
        GenesisWeather.force(server(), WeatherKind.RAIN, 2000);
        while (manager.getTime().totalTicks() <= due + 1) run("tick 1");
        assertEquals(0f, ClientRainbow.strength(manager.getTime().totalTicks() + 200));
        assertTrue(run("/genesis sky").contains("Rainbow: strength 0.00, none"));

        due = showerBreaksIntoRainbow(manager, morning);
        while (manager.getTime().totalTicks() <= due + 1) run("tick 1");
        assertTrue(ClientRainbow.strength(manager.getTime().totalTicks() + 600) > 0.5f);
        assertTrue(run("/genesis sky").matches("(?s).*Rainbow: strength 0\\.\\d\\d, \\d+s.*"));
        GenesisWeather.release(server());
    }

    static double solar(GenesisTimeManager manager, long tick) {
        GenesisTime time = GenesisTime.of(manager.getCalendar(), tick);
        return GenesisDaylight.isNight(time) ? -1 : GenesisDaylight.solarFraction(time);
    }

    static Optional<ScheduledGenesisEvent> rainbow() {
        return GenesisSchedule.queue(server()).snapshot().stream().filter(e -> e.type().equals(RAINBOW)).findFirst();
    }

    /** Showers that stop at {@code tick} until one rolls a rainbow; returns the tick it is due. */
    static long showerBreaksIntoRainbow(GenesisTimeManager manager, long tick) {
        // Runs up to 60 showers, each rewound to the same tick. Each forces 200 ticks of rain,
        // waits up to 100 ticks for it to start, then forces clear weather and waits for it to
        // stop. orElseThrow fails the test if no rainbow was ever scheduled.
        for (int shower = 0; shower < 60 && rainbow().isEmpty(); shower++) {
            manager.setTime(tick);
            GenesisWeather.force(server(), WeatherKind.RAIN, 200);
            for (int i = 0; i < 100 && !level().isRaining(); i++) run("tick 1");
            GenesisWeather.force(server(), WeatherKind.CLEAR, 2000);
            for (int i = 0; i < 100 && level().isRaining(); i++) run("tick 1");
        }
        return rainbow().orElseThrow().targetTick();
    }
}
