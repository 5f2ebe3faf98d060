package com.brarora.core.world;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.event.GenesisSchedule;
import com.brarora.core.event.GenesisSeasonEvent;
import com.brarora.core.event.GenesisTimeEvent;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.season.SeasonProvider;
import com.brarora.core.season.SeasonProviders;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;

import java.util.OptionalLong;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * One server's Genesis clock. It counts its own ticks, one per server tick, and reads them
 * through the calendar (the default, or an override saved with the world). The overworld's
 * vanilla day time is kept in step with the sun, so the sky follows the season's day length.
 * Crossing into a new day, year or season posts the matching event on the game bus.
 */
public final class GenesisTimeManager {
    /** Vanilla's day length and its day time at midnight. */
    private static final long VANILLA_DAY = 24000L;
    private static final long VANILLA_MIDNIGHT = 18000L;
    /** Ticks between routine syncs to clients. */
    private static final int SYNC_INTERVAL = 40;

    private final MinecraftServer server;
    private final ClockData clock;
    private SeasonProvider seasons = SeasonProviders.equalQuarters();
    private long lastDay;
    private int lastYear;
    private Season lastSeason;
    private int sinceSync;
    private long offsetTick = Long.MIN_VALUE;
    private float offset;

    GenesisTimeManager(MinecraftServer server) {
        this.server = server;
        this.clock = server.overworld().getDataStorage().computeIfAbsent(ClockData.TYPE);
        GenesisTime now = getTime();
        lastDay = now.totalDays();
        lastYear = now.year();
        lastSeason = getSeason();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GenesisCalendar getCalendar() {
        return clock.override != null ? clock.override : GenesisCalendar.DEFAULT;
    }

    public GenesisTime getTime() {
        return GenesisTime.of(getCalendar(), clock.ticks);
    }

    public Season getSeason() {
        return seasonAt(clock.ticks);
    }

    public float getSeasonProgress() {
        return seasonProgressAt(clock.ticks);
    }

    /** Ticks from now to the first tick of the next season. */
    public long getTicksUntilNextSeason() {
        long perYear = getCalendar().ticksPerYear();
        return Math.floorMod(firstTick(seasons.start(getSeason().next()), perYear) - clock.ticks, perYear);
    }

    /** Moves the clock to {@code ticks} (never below 0); day, year and season events follow on the next tick. */
    public void setTime(long ticks) {
        clock.ticks = Math.max(0L, ticks);
        clock.setDirty();
        changed();
    }

    /** The first tick of {@code phase} of {@code season} in the current year; empty if the season never comes. */
    public OptionalLong tickForSeason(Season season, SeasonPhase phase) {
        double span = span(season);
        if (span <= 0.0) return OptionalLong.empty();
        long perYear = getCalendar().ticksPerYear();
        long yearStart = Math.floorDiv(clock.ticks, perYear) * perYear;
        double fraction = wrap(seasons.start(season) + span * phase.start());
        return OptionalLong.of(yearStart + firstTick(fraction, perYear));
    }

    /**
     * Replaces the calendar ({@code null} goes back to the default). The clock keeps the same
     * number of days behind it, so the time of day carries over; queued events and the run of
     * dry days keep their length in days too.
     */
    public void setCalendarOverride(@Nullable GenesisCalendar calendar) {
        int before = getCalendar().ticksPerDay();
        clock.override = calendar;
        int after = getCalendar().ticksPerDay();
        clock.ticks = Math.round(clock.ticks / (double) before * after);
        clock.setDirty();
        GenesisSchedule.rescale(server, before, after);
        GenesisWeather.rescale(server, before, after);
        changed();
    }

    public boolean hasCalendarOverride() {
        return clock.override != null;
    }

    /** Lays the seasons out anew; the season this gives now is taken as it is, with no event. */
    public void setSeasonProvider(SeasonProvider provider) {
        seasons = provider;
        lastSeason = getSeason();
        changed();
    }

    public Season seasonAt(long tick) {
        double year = yearFraction(tick);
        for (Season season : Season.valuesView()) {
            if (wrap(year - seasons.start(season)) < span(season)) return season;
        }
        return Season.SPRING;
    }

    public float seasonProgressAt(long tick) {
        Season season = seasonAt(tick);
        double span = span(season);
        return span <= 0.0 ? 0f : (float) Math.min(1.0, wrap(yearFraction(tick) - seasons.start(season)) / span);
    }

    /** The climate provider's offset at {@code tick}, in vanilla temperature units. */
    public float climateOffsetAt(long tick) {
        return GenesisClimate.provider().temperatureOffset(
                GenesisTime.of(getCalendar(), tick), seasonAt(tick), seasonProgressAt(tick));
    }

    /** The offset now, worked out once per tick. */
    public float climateOffset() {
        long now = clock.ticks;
        if (offsetTick != now) {
            offset = climateOffsetAt(now);
            offsetTick = now;
        }
        return offset;
    }

    /** One server tick: advance, follow with the sky and the weather, post events, run due events. */
    public void tick() {
        clock.ticks++;
        clock.setDirty();
        GenesisTime now = getTime();
        server.overworld().setDayTime(vanillaDayTime(now));
        GenesisWeather.tick(server);
        if (now.totalDays() != lastDay) {
            lastDay = now.totalDays();
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.DayChanged(server));
        }
        if (now.year() != lastYear) {
            lastYear = now.year();
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.YearChanged(server));
        }
        Season season = getSeason();
        if (season != lastSeason) {
            lastSeason = season;
            NeoForge.EVENT_BUS.post(new GenesisSeasonEvent.Changed(server, season));
            sinceSync = SYNC_INTERVAL;
        }
        GenesisSchedule.runDue(server, clock.ticks);
        if (++sinceSync >= SYNC_INTERVAL) sync(null);
    }

    /** Sends the clock to one player, or to every player when {@code player} is null. */
    public void sync(@Nullable ServerPlayer player) {
        GenesisTimePayload payload = payload();
        if (player != null) {
            PacketDistributor.sendToPlayer(player, payload);
        } else {
            sinceSync = 0;
            PacketDistributor.sendToAllPlayers(payload);
        }
    }

    private GenesisTimePayload payload() {
        ServerLevel overworld = server.overworld();
        return new GenesisTimePayload(clock.ticks, getCalendar(), getSeason(), getSeasonProgress(), climateOffset(),
                GenesisWeather.intensity(overworld), GenesisWeather.wind(overworld), GenesisWeather.dryDays(overworld));
    }

    private void changed() {
        offsetTick = Long.MIN_VALUE;
        server.overworld().setDayTime(vanillaDayTime(getTime()));
        sync(null);
    }

    /**
     * Vanilla's day time for {@code time}: the sun's own cycle mapped onto vanilla's day, so
     * vanilla's sunrise (a multiple of 24000) falls at the Genesis sunrise.
     */
    private static long vanillaDayTime(GenesisTime time) {
        double sinceMidnight = wrap(GenesisDaylight.solarFraction(time) - 0.75);
        return time.totalDays() * VANILLA_DAY + VANILLA_MIDNIGHT + (long) (sinceMidnight * VANILLA_DAY);
    }

    private double yearFraction(long tick) {
        long perYear = getCalendar().ticksPerYear();
        return Math.floorMod(tick, perYear) / (double) perYear;
    }

    /** The first tick of the year that {@link #yearFraction} puts at or past {@code fraction}. */
    private static long firstTick(double fraction, long perYear) {
        long tick = (long) Math.ceil(fraction * perYear);
        if (tick / (double) perYear < fraction) return tick + 1;
        return tick > 0 && (tick - 1) / (double) perYear >= fraction ? tick - 1 : tick;
    }

    /** The share of the year {@code season} lasts. */
    private double span(Season season) {
        return wrap(seasons.start(season.next()) - seasons.start(season));
    }

    private static double wrap(double fraction) {
        double wrapped = fraction % 1.0;
        return wrapped < 0.0 ? wrapped + 1.0 : wrapped;
    }
}
