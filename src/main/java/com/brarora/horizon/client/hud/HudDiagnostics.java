/*
 * Builds the Genesis diagnostic lines for the F3 debug overlay. They cover the calendar date,
 * season progress, pace, a temperature breakdown, local weather, atmosphere and sky readings, live
 * particle counts, client profiler costs, the targeted crop's growth and the time since the last
 * sync. display asks lines(), which returns nothing until a display time and season exist;
 * otherwise refreshCache rebuilds the shared cachedLines list at most once per wall-clock second
 * or on a season change. Each builder method appends to that one list, so the on-screen order is
 * the call order.
 */
package com.brarora.horizon.client.hud;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.time.DayPhase;
import com.brarora.core.time.GenesisDateTime;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.LocalWeather;
import com.brarora.horizon.client.atmosphere.AtmosphereController;
import com.brarora.horizon.client.atmosphere.CameraShelter;
import com.brarora.horizon.client.atmosphere.ParticleCensus;
import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.sky.AuroraRenderer;
import com.brarora.horizon.client.sky.MeteorSky;
import com.brarora.horizon.client.sky.RainbowRenderer;
import com.brarora.horizon.client.sky.SandstormWallRenderer;
import com.brarora.horizon.client.sky.StarField;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.farming.CropClimate;
import com.brarora.horizon.farming.CropFertility;
import com.brarora.horizon.farming.FarmingText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenDisplayer;
import net.minecraft.client.gui.components.debug.DebugScreenEntry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/**
 * A {@link DebugScreenEntry} adding the Genesis time, climate and sky diagnostics to the F3 overlay.
 */
public final class HudDiagnostics implements DebugScreenEntry {

    /**
     * Prefix of every translation key; label appends its suffix, so "tick" becomes
     * hud.genesis_horizon.tick.
     */
    private static final String KEY = "hud.genesis_horizon.";

    /**
     * ARGB with alpha in the top byte, so 0xFF makes it opaque.
     */
    public static final int TEXT_COLOR = 0xFFFFFFFF;

    public static final int LABEL_COLOR = 0xFFA0A0A0;

    /**
     * Used for a sync age above STALE_AFTER_SECONDS and for a crop line whose evaluation reports
     * frost.
     */
    public static final int WARN_COLOR = 0xFFFFD24A;

    /**
     * A sync age of 10.5 s turns the sync line WARN_COLOR; exactly 10.0 s does not, since the test
     * is strictly greater.
     */
    private static final double STALE_AFTER_SECONDS = 10.0;

    /** A line of diagnostic text with its colour. */
    public record HudLine(Component text, int color) {}

    private final AtmosphereController atmosphere;

    /**
     * The same list instance is returned by lines on every call, so a caller holding it sees it
     * cleared and refilled on the next rebuild.
     */
    private final List<HudLine> cachedLines = new ArrayList<>(12);
    /**
     * Long.MIN_VALUE can never equal nanoTime divided by a billion, so the first call always
     * builds.
     */
    private long cachedKey = Long.MIN_VALUE;
    /**
     * Compared by reference, so a season change forces a rebuild even within the same second.
     */
    private Season cachedSeason;

    public HudDiagnostics(AtmosphereController atmosphere) {
        this.atmosphere = atmosphere;
    }


    /** The current diagnostic lines, empty until the client has enough state to show. */
    public List<HudLine> lines(Minecraft mc) {
        GenesisTime time = ClientGenesisTime.getDisplayTime(mc.level);
        Season season = ClientGenesisTime.getSeason();
        // Without a synced time or season the cache is left untouched and an immutable empty list
        // is returned.
        if (time == null || season == null) return List.of();
        refreshCache(mc, time, season);
        return cachedLines;
    }

    @Override
    public void display(DebugScreenDisplayer displayer,
                        @Nullable Level serverOrClientLevel,
                        @Nullable LevelChunk clientChunk,
                        @Nullable LevelChunk serverChunk) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // A blank line separates this block from the preceding debug entries.
        displayer.addLine("");
        for (HudLine line : lines(mc)) {
            // getString flattens each component to plain text, so the line colours are not carried
            // into the F3 overlay.
            displayer.addLine(line.text().getString());
        }
    }


    private void refreshCache(Minecraft mc, GenesisTime time, Season season) {
        GenesisCalendar cal = time.calendar();
        // Wall-clock whole seconds: calls at 5.2 s and 5.9 s share key 5 and reuse the lines even
        // as game time advances, while a call at 6.0 s rebuilds.
        long key = System.nanoTime() / 1_000_000_000L;
        if (key == cachedKey && season == cachedSeason) {
            return;
        }
        cachedKey = key;
        cachedSeason = season;
        cachedLines.clear();

        GenesisDateTime dt = time.dateTime();

        label("month_day", dt.month(), cal.monthsPerYear(), dt.day(), cal.daysPerMonth());
        label("day_of_year", time.dayOfYear(), cal.daysPerYear(),
                Component.translatable(DayPhase.at(time).getTranslationKey()));
        // Season progress is shown as whole percent and year progress with one decimal, so a
        // season fraction of 0.427 shows "43"; the phase name comes from that same fraction.
        label("progress",
                format("%.0f", GenesisClimate.seasonProgress() * 100.0),
                format("%.1f", time.yearProgress() * 100.0),
                SeasonPhase.at(GenesisClimate.seasonProgress()).describe(season));

        addDebugLines(mc, time, cal);
    }

    private void addDebugLines(Minecraft mc, GenesisTime time, GenesisCalendar cal) {
        label("tick", time.totalTicks());
        // A 24000-tick day is 1200 real seconds, shown as "20m".
        label("pace",
                shortDuration(realSecondsPer(cal.ticksPerDay())),
                shortDuration(realSecondsPer(cal.ticksPerYear())));
        label("calendar", cal.monthsPerYear(), cal.daysPerMonth(), cal.hoursPerDay(),
                cal.minutesPerHour(), cal.secondsPerMinute());
        float offset = GenesisClimate.temperatureOffset();
        // The %+ flag forces a sign, so a zero offset shows "+0.00".
        label("climate", format("%+.2f", offset));

        if (mc.level != null && mc.player != null) {
            BlockPos pos = mc.player.blockPosition();
            var biome = mc.level.getBiome(pos);
            Biome.Precipitation precipitation =
                    biome.value().getPrecipitationAt(pos, mc.level.getSeaLevel());
            // The enum name lowercased with Locale.ROOT picks the key, so RAIN maps to the
            // precipitation.rain key whatever the client locale.
            Component precipLabel = Component.translatable(
                    "commands.genesis_horizon.precipitation."
                            + precipitation.name().toLowerCase(Locale.ROOT));
            label("weather_here", precipLabel,
                    format("%.2f", GenesisClimate.temperatureAt(mc.level, pos)));
            var breakdown = GenesisTemperature.breakdown(mc.level, pos);
            label("degrees", format("%+.1f", breakdown.total()),
                    format("%.0f", breakdown.humidity() * 100.0));
            // Each of the six breakdown components is shown signed with one decimal, in a fixed
            // order.
            label("degrees_parts",
                    format("%+.1f", breakdown.biomeBase()),
                    format("%+.1f", breakdown.altitude()),
                    format("%+.1f", breakdown.timeOfDay()),
                    format("%+.1f", breakdown.season()),
                    format("%+.1f", breakdown.weather()),
                    format("%+.1f", breakdown.local()));
        }
        if (mc.level != null && mc.player != null) {
            LocalWeather weather = GenesisWeather.at(mc.level, mc.player.blockPosition());
            // Precipitation and wind fractions are shown as whole percents, so 0.35 shows "35".
            label("weather",
                    Component.translatable(weather.kind().getTranslationKey()),
                    format("%.0f", weather.precipitation() * 100.0),
                    format("%.0f", weather.wind() * 100.0));
        }

        label("atmosphere",
                format("%.0f", atmosphere.getFogScale() * 100.0),
                format("%.0f", atmosphere.getSandstormStrength() * 100.0));
        label("fog_distances",
                format("%.0f", atmosphere.getAppliedFogStart()),
                format("%.0f", atmosphere.getAppliedFogEnd()));
        // These are the values the renderers last recorded, not values computed here.
        label("aurora",
                format("%.0f", AuroraRenderer.lastStrength() * 100.0),
                format("%.0f", AuroraRenderer.lastActivity() * 100.0),
                Component.translatable(KEY + (AuroraRenderer.lastDrawn()
                        ? "aurora_drawn" : "aurora_hidden")));
        Identifier shower = MeteorSky.lastShower();
        label("night_sky",
                format("%.0f", StarField.lastBrightness() * 100.0),
                format("%.1f", MeteorSky.lastRate()),
                shower == null ? Component.translatable(KEY + "no_shower")
                        : Component.literal(shower.getPath()));
        label("sky_optics", format("%.0f", RainbowRenderer.lastStrength() * 100.0));
        label("storm_sky",
                format("%.0f", SandstormWallRenderer.lastStrength() * 100.0),
                format("%.0f", ClientSandstorm.approach() * 100.0));

        addParticleLines();
        addCropLine(mc);

        double age = ClientGenesisTime.getSecondsSinceSync();
        // Added directly rather than through label so it can take its own colour; it is always the
        // last line.
        cachedLines.add(new HudLine(
                GenesisFont.translatable(KEY + "sync", format("%.1f", age)),
                age > STALE_AFTER_SECONDS ? WARN_COLOR : LABEL_COLOR));
    }

    private void addParticleLines() {
        var cover = CameraShelter.cover();
        label("shelter", format("%.2f", cover.overhead()), format("%.2f", cover.windward()),
                format("%.2f", cover.enclosure()));

        StringBuilder counts = new StringBuilder();
        // Copying into a TreeMap sorts groups by name, which keeps their order stable between
        // rebuilds.
        var sorted = new TreeMap<>(ParticleCensus.all());
        for (Map.Entry<String, AtomicInteger> entry : sorted.entrySet()) {
            int live = entry.getValue().get();
            if (live <= 0) continue;
            String group = entry.getKey();
            // The namespace before the first colon is stripped, so "genesis_horizon:rain" with 42
            // live particles becomes "rain 42".
            int colon = group.indexOf(':');
            counts.append(counts.isEmpty() ? "" : " ")
                    .append(colon < 0 ? group : group.substring(colon + 1))
                    .append(' ').append(live);
        }
        // A dash stands in when no group has live particles.
        label("particles", Component.literal(counts.isEmpty() ? "-" : counts.toString()));
        addCostLine();
    }

    private void addCostLine() {
        StringBuilder costs = new StringBuilder();
        for (var reading : GenesisProfiler.readings(GenesisProfiler.Scope.CLIENT)) {
            // Readings with zero ticks are skipped; kept entries are separated by two spaces, as
            // in "sky 35us  fog 12us".
            if (reading.ticks() == 0) continue;
            costs.append(costs.isEmpty() ? "" : "  ")
                    .append(reading.name()).append(' ')
                    .append(format("%.0f", reading.meanMicros())).append("us");
        }
        // The whole cost line is omitted when no reading has ticks.
        if (!costs.isEmpty()) {
            label("cost", Component.literal(costs.toString()),
                    format("%.0f", GenesisProfiler.totalMicros(GenesisProfiler.Scope.CLIENT)));
        }
    }

    private void addCropLine(Minecraft mc) {
        // A crop line needs a block hit that is not a miss, in a level where crop fertility
        // applies.
        if (mc.level == null || !(mc.hitResult instanceof BlockHitResult hit)
                || hit.getType() == HitResult.Type.MISS
                || !CropFertility.appliesIn(mc.level)) {
            return;
        }
        BlockState state =
                mc.level.getBlockState(hit.getBlockPos());
        CropClimate climate =
                CropFertility.climateFor(state);
        // A null climate means the targeted block has no crop climate, so no line is added.
        if (climate == null) return;

        CropFertility.Result result =
                CropFertility.evaluate(
                        mc.level, hit.getBlockPos(), climate);
        if (result == null) return;

        // A shelter reason, when present, is shown in place of the growth limit.
        Component condition = result.shelter() != CropFertility.Shelter.NONE
                ? Component.translatable(FarmingText.shelterKey(result.shelter()))
                : Component.translatable(FarmingText.limitKey(result.limit()));
        cachedLines.add(new HudLine(
                GenesisFont.translatable(KEY + "crop",
                        state.getBlock().getName(),
                        FarmingText.growth(result.growth()),
                        format("%.2f", result.temperatureFactor()),
                        format("%.2f", result.humidityFactor()),
                        condition),
                result.frost() ? WARN_COLOR : LABEL_COLOR));
    }

    private void label(String key, Object... args) {
        cachedLines.add(new HudLine(GenesisFont.translatable(KEY + key, args), LABEL_COLOR));
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the client locale.
     */
    private static String format(String pattern, double value) {
        return String.format(Locale.ROOT, pattern, value);
    }

    // -------------------------------------------------------- pace display helpers

    /** Real seconds taken by the given number of game ticks at 20 ticks per second. */
    private static double realSecondsPer(long genesisTicks) {
        // One tick lasts 0.05 s at 20 ticks per second.
        return genesisTicks * 0.05;
    }

    private static String shortDuration(double seconds) {
        // A non-finite duration is shown as the infinity sign.
        if (!Double.isFinite(seconds)) return "\u221e";
        // For example, 45 s shows "45s", 90 s shows "2m", 5400 s shows "1.5h" and 172800 s shows
        // "2.0d".
        if (seconds < 60) return format("%.0fs", seconds);
        if (seconds < 3_600) return format("%.0fm", seconds / 60.0);
        if (seconds < 86_400) return format("%.1fh", seconds / 3_600.0);
        return format("%.1fd", seconds / 86_400.0);
    }
}
