package com.brarora.horizon.weather;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.event.GenesisSchedule;
import com.brarora.core.event.GenesisTimeEvent;
import com.brarora.core.event.ScheduledGenesisEvent;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.horizon.GenesisHorizon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.jspecify.annotations.Nullable;

/** The scheduled calendar events that belong to the natural world. */
public final class NaturalCalendar {

    // ─────────────────────────────────────────────────────────── events

    /** The first night the ground freezes this year. */
    public static final Identifier FIRST_FROST = id("first_frost");
    /** The first snowfall this year. */
    public static final Identifier FIRST_SNOW = id("first_snow");
    /** The last morning the ground freezes this year. */
    public static final Identifier LAST_FROST = id("last_frost");
    /** The mid-autumn leaf peak. */
    public static final Identifier LEAF_PEAK = id("leaf_peak");
    /** The longest day of the year. */
    public static final Identifier SUMMER_SOLSTICE = id("summer_solstice");
    /** The shortest day of the year. */
    public static final Identifier WINTER_SOLSTICE = id("winter_solstice");
    /** The next foggy day's fog peak. */
    public static final Identifier FOG_MORNING = id("fog_morning");

    /**
     * Every type listed here gets a handler in register and is cancelled and re-dated on each
     * scheduleYear run.
     */
    private static final Identifier[] TYPES = {
            FIRST_FROST, FIRST_SNOW, LAST_FROST, LEAF_PEAK, SUMMER_SOLSTICE, WINTER_SOLSTICE, FOG_MORNING
    };

    /** The reference climate values the frost and snow dates are predicted against. */
    private static final float REFERENCE_VANILLA = 0.8f;
    /**
     * Only feeds the diurnal amplitude; the base and seasonal degrees read the vanilla value
     * alone.
     */
    private static final float REFERENCE_DOWNFALL = 0.4f;

    /** The season progress of a reasonable leaf peak. */
    private static final float LEAF_PEAK_PROGRESS = 0.55f;

    private NaturalCalendar() {}

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("genesis_horizon", path);
    }

    // ────────────────────────────────────────────────────────── lifecycle

    /**
     * Registers the handlers and reschedules the year whenever the server starts or the
     * year rolls over.
     */
    public static void register(IEventBus gameEventBus) {
        // Handlers go on every type, but arrived only acts on first frost, first snow and fog; the
        // rest just log.
        for (Identifier type : TYPES) {
            GenesisSchedule.handle(type, (level, data) -> arrived(level, type));
        }
        // Re-dating runs at server start, after the season mapping is installed, and again at
        // each year change, so the queue is rebuilt yearly.
        gameEventBus.addListener(EventPriority.LOWEST, ServerStartedEvent.class, event -> scheduleYear(event.getServer()));
        gameEventBus.addListener(GenesisTimeEvent.YearChanged.class, event -> scheduleYear(event.getServer()));
    }

    /**
     * Schedules the dated events that still fall after the current tick and returns how
     * many were queued.
     */
    public static int scheduleYear(MinecraftServer server) {
        GenesisTimeManager manager = GenesisTimeApi.getManager(server);
        // Without a time manager nothing is cancelled or queued.
        if (manager == null) {
            return 0;
        }
        long now = manager.getTime().totalTicks();

        int queued = 0;
        for (Identifier type : TYPES) {
            // Replace, never stack: re-running this must not leave two dates standing.
            GenesisSchedule.cancel(server, type);
            long tick = dateOf(manager, type, now);
            // dateOf returns its own argument when nothing falls in the coming year, so this drops
            // such types, which stay cancelled.
            if (tick > now) {
                GenesisSchedule.schedule(server, tick, type, null);
                queued++;
            }
        }
        GenesisHorizon.LOGGER.debug("Natural calendar: {} dated events queued", queued);
        return queued;
    }

    // ───────────────────────────────────────────────────────── prediction

    /**
     * The next tick after {@code after} at which {@code type} falls; {@code after} itself
     * if it does not fall within the coming year. Side-effect-free.
     */
    public static long dateOf(GenesisTimeManager manager, Identifier type, long after) {
        // Must be positive: the scans divide by it, and zero makes them throw.
        long ticksPerDay = manager.getCalendar().ticksPerDay();
        // At least one day, so every scan looks at something.
        int daysPerYear = Math.max(1, manager.getCalendar().daysPerYear());

        if (type.equals(FOG_MORNING)) {
            return nextFogMorning(manager, after, daysPerYear, ticksPerDay);
        }
        if (type.equals(LEAF_PEAK)) {
            return seasonPoint(manager, Season.AUTUMN, LEAF_PEAK_PROGRESS, after, daysPerYear);
        }
        if (type.equals(SUMMER_SOLSTICE) || type.equals(WINTER_SOLSTICE)) {
            return solstice(manager, type.equals(SUMMER_SOLSTICE), after, daysPerYear, ticksPerDay);
        }
        // First frost, first snow, last frost and any unlisted identifier land here; an unlisted
        // one is treated as a frost towards freezing.
        return crossing(manager, type, after, daysPerYear, ticksPerDay);
    }

    /**
     * A frost boundary: scans day by day for the temperature sign change the type names
     * — freezing→not for last frost, dated on the last freezing day before the change,
     * not→freezing for the rest. The frosts read the
     * night-time reference; first snow reads the daytime reference. The instant: first
     * snow at half a day past the day's start, the frosts at 0.22 of the day.
     */
    private static long crossing(
            GenesisTimeManager manager, Identifier type, long after, int daysPerYear, long ticksPerDay) {
        boolean toFreezing = !type.equals(LAST_FROST);
        boolean snow = type.equals(FIRST_SNOW);

        // Start of the day holding after, e.g. 50000 with 24000-tick days gives 48000, so the
        // first day checked starts at 72000.
        long anchor = after - Math.floorMod(after, ticksPerDay);
        // Null on day 1, so a crossing needs two scanned days and a change between today and day 1
        // is never reported.
        Boolean last = null;
        for (int day = 1; day <= daysPerYear; day++) {
            long dayStart = anchor + day * ticksPerDay;
            float temperature = snow ? referenceDay(manager, dayStart) : referenceNight(manager, dayStart);
            // Exactly 0 °C counts as freezing.
            boolean freezing = temperature <= 0f;

            if (last != null && last != freezing && freezing == toFreezing) {
                // With 24000-tick days: snow at dayStart + 12000, frosts at dayStart + 5280; last
                // frost a day earlier.
                return dayStart - (toFreezing ? 0 : ticksPerDay) + (long) (ticksPerDay * (snow ? 0.5 : 0.22));
            }
            last = freezing;
        }
        return after; // no crossing this year
    }

    /** The next foggy day's fog peak (see {@link FogDay#peakOfDay()}). */
    private static long nextFogMorning(
            GenesisTimeManager manager, long after, int daysPerYear, long ticksPerDay) {
        long firstDay = after / ticksPerDay;
        // Offset 0 is today, so the scan covers today plus a full year.
        for (int offset = 0; offset <= daysPerYear; offset++) {
            long day = firstDay + offset;
            long peak = day * ticksPerDay + (long) (ticksPerDay * FogDay.peakOfDay());
            // Peaks already passed today are skipped; the season is read at the day's start.
            if (peak > after && FogDay.isFoggy(day, manager.seasonAt(day * ticksPerDay))) {
                return peak;
            }
        }
        return after;
    }

    /** The climate's predicted night-time temperature, in °C, for a given instant. */
    public static float referenceNight(GenesisTimeManager manager, long tick) {
        return reference(manager, tick, -1f);
    }

    /** The predicted day-time temperature, in °C, for a given instant. */
    public static float referenceDay(GenesisTimeManager manager, long tick) {
        return reference(manager, tick, 1f);
    }

    /** Base, seasonal and diurnal degrees for the reference climate; {@code phase} picks day or night. */
    private static float reference(GenesisTimeManager manager, long tick, float phase) {
        // A fixed reference climate, not any biome: base plus season offset, then plus or minus
        // the diurnal amplitude.
        float degrees = GenesisTemperature.baseDegrees(REFERENCE_VANILLA);
        degrees += GenesisTemperature.seasonDegreesFor(manager.climateOffsetAt(tick), REFERENCE_VANILLA);
        degrees +=
                phase * GenesisTemperature.diurnalAmplitude(REFERENCE_VANILLA, REFERENCE_DOWNFALL);
        return degrees;
    }

    /** The first day start after {@code after} when {@code season} has reached {@code progress}. */
    private static long seasonPoint(
            GenesisTimeManager manager, Season season, float progress, long after, int daysPerYear) {
        long ticksPerDay = manager.getCalendar().ticksPerDay();
        long anchor = after - Math.floorMod(after, ticksPerDay);
        for (int day = 1; day <= daysPerYear; day++) {
            long dayStart = anchor + day * ticksPerDay;
            // Both must hold: the day has to be in that season and at or past the progress.
            if (manager.seasonAt(dayStart) == season && manager.seasonProgressAt(dayStart) >= progress) {
                return dayStart;
            }
        }
        return after;
    }

    /** The midday of the day with the most (or least) daylight within the coming year. */
    private static long solstice(
            GenesisTimeManager manager, boolean summer, long after, int daysPerYear, long ticksPerDay) {
        long anchor = after - Math.floorMod(after, ticksPerDay);
        long best = after;
        // Start values -1 and 2 let the first day win as long as daylight lies between them.
        double extreme = summer ? -1.0 : 2.0;

        for (int day = 1; day <= daysPerYear; day++) {
            long dayStart = anchor + day * ticksPerDay;
            double daylight = GenesisDaylight.daylight(GenesisTime.of(manager.getCalendar(), dayStart));

            // Strict comparison keeps the earliest day on a tie.
            boolean more = summer ? daylight > extreme : daylight < extreme;
            if (more) {
                extreme = daylight;
                // Midday, e.g. dayStart + 12000 with 24000-tick days.
                best = dayStart + ticksPerDay / 2L;
            }
        }
        return best;
    }

    // ─────────────────────────────────────────────────────────── arrival

    /**
     * What happens when a dated event is due: first frost and fog clear the weather,
     * first snow starts rain; fog mornings are queued again for their next date.
     */
    private static void arrived(ServerLevel level, Identifier type) {
        MinecraftServer server = level.getServer();
        if (type.equals(FIRST_FROST)) {
            // Clear weather for half a day.
            server.setWeatherParameters(halfDay(server), 0, false, false);
        } else if (type.equals(FIRST_SNOW)) {
            // Rain, not thunder, for half a day.
            server.setWeatherParameters(0, halfDay(server), true, false);
        } else if (type.equals(FOG_MORNING)) {
            server.setWeatherParameters(halfDay(server), 0, false, false);
            // Only fog is re-queued on arrival; the other types wait for the next scheduleYear.
            reschedule(server, FOG_MORNING);
        }
        GenesisHorizon.LOGGER.debug("Natural calendar: {} arrived", type);
    }

    /** Puts the next date of {@code type} back on the queue, if there is one. */
    private static void reschedule(MinecraftServer server, Identifier type) {
        GenesisTimeManager manager = GenesisTimeApi.getManager(server);
        if (manager == null) {
            return;
        }
        long now = manager.getTime().totalTicks();
        // Starting one tick on means the date just reached cannot come back.
        long next = dateOf(manager, type, now + 1L);
        if (next > now) {
            GenesisSchedule.scheduleUnique(server, next, type, null);
        }
    }

    /** Half a day in ticks, at least 1200 and at most {@link Integer#MAX_VALUE}. */
    private static int halfDay(MinecraftServer server) {
        GenesisTime now = GenesisTimeApi.getTime(server);
        // 12000 ticks when no time is available.
        long duration = now == null ? 12_000L : now.calendar().ticksPerDay() / 2L;
        // Clamped, e.g. 24000-tick days give 12000, 1000-tick days give 1200.
        return (int) Math.max(1_200L, Math.min(Integer.MAX_VALUE, duration));
    }

    // ──────────────────────────────────────────────────────── forecast

    /** One upcoming dated event, shaped for a display. */
    public record Forecast(Identifier type, long tick, long inDays) {}

    /** Up to {@code limit} queued events, in the queue's snapshot order. */
    public static List<Forecast> upcoming(MinecraftServer server, int limit) {
        GenesisTime now = GenesisTimeApi.getTime(server);
        if (now == null) {
            return List.of();
        }
        // At least 1 so the day count never divides by zero.
        long ticksPerDay = Math.max(1, now.calendar().ticksPerDay());

        List<Forecast> out = new ArrayList<>();
        // Every queued event is listed, not only this calendar's types.
        for (ScheduledGenesisEvent event : GenesisSchedule.queue(server).snapshot()) {
            // A limit of zero or less gives an empty list.
            if (out.size() >= limit) {
                break;
            }
            out.add(new Forecast(
                    event.type(), event.targetTick(), Math.max(0L, (event.targetTick() - now.totalTicks()) / ticksPerDay)));
        }
        // The returned list cannot be modified.
        return List.copyOf(out);
    }

    /** The first queued event, or {@code null} if nothing is queued. */
    @Nullable
    public static Forecast next(MinecraftServer server) {
        List<Forecast> upcoming = upcoming(server, 1);
        return upcoming.isEmpty() ? null : upcoming.getFirst();
    }
}
