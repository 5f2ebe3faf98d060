/*
 * Carries out Genesis Dial requests on the server. apply first checks that the player may use the
 * Dial and that a time manager exists, then hands each action to a helper that returns whether
 * anything changed. Time helpers work from the current total tick and the calendar's ticks per
 * day; day phase, time of day and season targets only ever move time forward. Weather helpers go
 * through GenesisWeather, while sandstorm and weather-rolling actions depend on the controllers
 * stored by bind. A biome teleport searches on a background executor and returns to the server
 * thread to move the player.
 */
package com.brarora.horizon.dial;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.time.DayPhase;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.WeatherKind;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.effects.SandstormController;
import com.brarora.horizon.effects.SeasonalWeatherController;
import com.brarora.horizon.item.GenesisDialItem;
import com.brarora.horizon.network.DialActionPayload;
import com.mojang.datafixers.util.Pair;

import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Executes the actions the Genesis Dial asks for on the server.
 *
 * <p>The client only names an action and a number; every request is checked against
 * {@link GenesisDialItem#mayUse} and its value is clamped or rejected here.
 */
public final class DialActions {
    /** How long weather chosen on the Dial is held before it is handed back. */
    private static final int FORCED_WEATHER_MINUTES = 5;

    /**
     * Converts the minute counts used by forced weather and sandstorms into ticks, so five minutes
     * of forced weather becomes 6000 ticks.
     */
    private static final int TICKS_PER_MINUTE = 1200;
    /**
     * Radius, horizontal step and vertical step passed to findClosestBiome3d: sample points up to
     * 6400 blocks away, spaced 32 blocks apart sideways and 64 blocks apart in height.
     */
    private static final int SEARCH_RADIUS = 6400;
    private static final int SEARCH_STEP_HORIZONTAL = 32;
    private static final int SEARCH_STEP_VERTICAL = 64;

    /** Set through {@link #bind}; actions that need a controller fail while it is missing. */
    private static volatile @Nullable SandstormController sandstorms;

    /**
     * Same rules as the sandstorm controller: the value comes from bind, and rollWeather fails
     * while it is null.
     */
    private static volatile @Nullable SeasonalWeatherController weather;

    private DialActions() {}

    /** Gives the Dial the controllers it hands actions to. */
    public static void bind(final SandstormController sandstormController, final SeasonalWeatherController weatherController) {
        // Both fields are volatile, so requests handled after bind see the new controllers.
        sandstorms = sandstormController;
        weather = weatherController;
    }

    /**
     * Performs one request from {@code player}.
     *
     * @return whether the request was allowed to take effect
     */
    public static boolean apply(final ServerPlayer player, final DialActionPayload.Action action, final int value) {
        if (!GenesisDialItem.mayUse(player)) return false;
        final GenesisTimeManager manager = GenesisTimeApi.getManager(player.level().getServer());
        if (manager == null) return false;

        return switch (action) {
            case SET_DAY_PHASE -> setDayPhase(manager, value);
            case SET_TIME_OF_DAY -> setTimeOfDay(manager, value);
            case SHIFT_DAYS -> shiftDays(manager, value);
            // Months and years are converted to days before shifting; with 30 days per month, a
            // value of 2 shifts by 60 days.
            case SHIFT_MONTHS -> shiftDays(manager, value * manager.getCalendar().daysPerMonth());
            case SHIFT_YEARS -> shiftDays(manager, value * manager.getCalendar().daysPerYear());
            case SET_SEASON -> setSeason(manager, value);
            case SET_WEATHER -> setWeather(manager, value);
            // Unlike the other cases, this one takes no value and passes GenesisWeather's own
            // result straight through.
            case RELEASE_WEATHER -> GenesisWeather.release(manager.getServer());
            case SET_PRECIPITATION -> setPrecipitation(manager, value);
            case SET_WIND -> setWind(manager, value);
            case SET_DAY_LENGTH -> setDayLength(manager, value);
            case RESET_CALENDAR -> resetCalendar(manager);
            case START_SANDSTORM -> startSandstorm(manager, value);
            case STOP_SANDSTORM -> stopSandstorm(manager);
            case ROLL_WEATHER -> rollWeather(manager);
        };
    }

    // ----------------------------------------------------------------------------------
    // Time
    // ----------------------------------------------------------------------------------

    /** The first tick of the current day. */
    private static long startOfDay(final GenesisTimeManager manager) {
        final long ticksPerDay = manager.getCalendar().ticksPerDay();
        final long now = manager.getTime().totalTicks();
        // Subtracts the tick's offset into its day. With 24000 ticks per day and now at 50000,
        // floorMod gives 2000 and the day starts at 48000; floorMod also keeps a negative total on
        // the right day.
        return now - Math.floorMod(now, ticksPerDay);
    }

    private static boolean setDayPhase(final GenesisTimeManager manager, final int ordinal) {
        final DayPhase[] phases = DayPhase.valuesView();
        // An ordinal outside the enum is clamped to the first or last phase instead of throwing.
        final DayPhase phase = phases[Math.clamp(ordinal, 0, phases.length - 1)];
        final long ticksPerDay = manager.getCalendar().ticksPerDay();
        final long startOfDay = startOfDay(manager);
        // The phase's fraction is evaluated for today's start tick, then scaled to ticks. ceil
        // rounds a fractional tick up, so the target never falls short of the phase: 0.25 of 24000
        // gives 6000 past the day start.
        final long target = startOfDay
                + (long) Math.ceil(phase.fractionOn(GenesisTime.of(manager.getCalendar(), startOfDay)) * ticksPerDay);
        return moveForwardTo(manager, target);
    }

    private static boolean setTimeOfDay(final GenesisTimeManager manager, final int tickIntoDay) {
        final long ticksPerDay = manager.getCalendar().ticksPerDay();
        // Clamps into the day, so -5 becomes 0 and 30000 on a 24000-tick day becomes 23999, and
        // the target stays within today before moveForwardTo adjusts it.
        final long into = Math.clamp(tickIntoDay, 0L, ticksPerDay - 1L);
        return moveForwardTo(manager, startOfDay(manager) + into);
    }

    /**
     * Turning time moves it, and moves it forward: a target that is not ahead of now is taken on
     * the following day. Going backwards is done through {@link #shiftDays}.
     */
    private static boolean moveForwardTo(final GenesisTimeManager manager, final long target) {
        final long now = manager.getTime().totalTicks();
        final long ticksPerDay = manager.getCalendar().ticksPerDay();
        // With now at 50000 and a 24000-tick day, a target of 54000 is set as it is, while 49000
        // or exactly 50000 becomes one day later, so equality also advances.
        manager.setTime(target <= now ? target + ticksPerDay : target);
        return true;
    }

    private static boolean shiftDays(final GenesisTimeManager manager, final int days) {
        // A zero shift counts as no change and reports false.
        if (days == 0) return false;
        final long target = manager.getTime().totalTicks() + (long) days * manager.getCalendar().ticksPerDay();
        // Refuses to move time before tick zero: shifting -3 days from 50000 gives -22000 and the
        // request is rejected.
        if (target < 0L) return false;
        manager.setTime(target);
        return true;
    }

    private static boolean setSeason(final GenesisTimeManager manager, final int ordinal) {
        final Season[] seasons = Season.valuesView();
        final Season target = seasons[Math.clamp(ordinal, 0, seasons.length - 1)];
        // The calendar may not be able to place the season, in which case the manager returns an
        // empty value and the request fails.
        final OptionalLong tick = manager.tickForSeason(target, SeasonPhase.EARLY);
        if (tick.isEmpty()) return false;

        long value = tick.getAsLong();
        final long now = manager.getTime().totalTicks();
        // A season start that is already now or in the past is pushed one full year of ticks
        // ahead, so choosing a season never rewinds time.
        if (value <= now) value += (long) manager.getCalendar().daysPerYear() * manager.getCalendar().ticksPerDay();
        manager.setTime(value);
        return true;
    }

    private static boolean setDayLength(final GenesisTimeManager manager, final int realSeconds) {
        if (realSeconds <= 0) return false;
        final GenesisCalendar current = manager.getCalendar();
        // Real seconds become ticks at 20 per second, so 600 seconds gives a 12000-tick day; all
        // other calendar fields are copied unchanged into the override.
        final int ticksPerDay = Math.max(1, realSeconds * 20);
        // Asking for the day length already in effect installs no override and reports false.
        if (ticksPerDay == current.ticksPerDay()) return false;
        manager.setCalendarOverride(new GenesisCalendar(ticksPerDay, current.secondsPerMinute(),
                current.minutesPerHour(), current.hoursPerDay(), current.daysPerMonth(), current.monthsPerYear()));
        return true;
    }

    private static boolean resetCalendar(final GenesisTimeManager manager) {
        // Reports false when there is nothing to reset, so the client can tell that no change
        // happened.
        if (!manager.hasCalendarOverride()) return false;
        manager.setCalendarOverride(null);
        return true;
    }

    // ----------------------------------------------------------------------------------
    // Weather
    // ----------------------------------------------------------------------------------

    /** Forces the chosen weather for {@link #FORCED_WEATHER_MINUTES}. */
    private static boolean setWeather(final GenesisTimeManager manager, final int ordinal) {
        final WeatherKind[] kinds = WeatherKind.valuesView();
        // Out-of-range weather ordinals are clamped to the first or last kind.
        final WeatherKind kind = kinds[Math.clamp(ordinal, 0, kinds.length - 1)];
        GenesisWeather.force(
                manager.getServer(),
                kind,
                FORCED_WEATHER_MINUTES * TICKS_PER_MINUTE);
        return true;
    }

    private static boolean setPrecipitation(final GenesisTimeManager manager, final int percent) {
        // Any forced weather is released first, then the weather is steered toward the new target.
        GenesisWeather.release(manager.getServer());
        // The percentage becomes a fraction, so 75 is sent as 0.75. The wind target is read back
        // from the current data so that only precipitation changes.
        return GenesisWeather.setTarget(
                manager.getServer(),
                percent / 100f,
                GenesisWeather.data(manager.getServer()).targetWind());
    }

    private static boolean setWind(final GenesisTimeManager manager, final int percent) {
        GenesisWeather.release(manager.getServer());
        // This mirrors setPrecipitation: the current target intensity is kept and only the wind
        // fraction is replaced.
        return GenesisWeather.setTarget(
                manager.getServer(),
                GenesisWeather.data(manager.getServer()).targetIntensity(),
                percent / 100f);
    }

    /** Lets the seasonal weather controller pick the weather again. */
    private static boolean rollWeather(final GenesisTimeManager manager) {
        // Each volatile controller field is copied into a local once, so the null check and the
        // call use the same instance.
        final SeasonalWeatherController controller = weather;
        return controller != null && controller.applyFor(manager.getServer());
    }

    // ----------------------------------------------------------------------------------
    // Sandstorm
    // ----------------------------------------------------------------------------------

    private static boolean startSandstorm(final GenesisTimeManager manager, final int minutes) {
        final SandstormController controller = sandstorms;
        if (controller == null) return false;
        // A zero or negative minute count still starts a one-minute storm of 1200 ticks.
        controller.start(manager.getServer(), Math.max(1, minutes) * TICKS_PER_MINUTE);
        return true;
    }

    private static boolean stopSandstorm(final GenesisTimeManager manager) {
        final SandstormController controller = sandstorms;
        // Stopping reports false when no controller is bound or no storm is running.
        if (controller == null || !controller.isActive()) return false;
        controller.stop(manager.getServer());
        return true;
    }

    // ----------------------------------------------------------------------------------
    // Teleport
    // ----------------------------------------------------------------------------------

    /**
     * Carries the player to the nearest place that has the biome they named.
     *
     * <p>Only biomes that exist in this world are accepted. Searching is slow, so it runs on a
     * background thread and the arrival is handed back to the server thread.
     */
    public static void teleportToBiome(final ServerPlayer player, final Identifier id) {
        if (!GenesisDialItem.mayUse(player)) return;
        final ServerLevel level = player.level();
        final ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, id);
        // The biome is looked up in this level's registry, so an identifier this world does not
        // know ends the request with a message.
        final Holder.Reference<Biome> biome = level.registryAccess()
                .lookupOrThrow(Registries.BIOME).get(key).orElse(null);
        if (biome == null) {
            player.sendSystemMessage(Component
                    .translatable("gui.genesis_horizon.dial.biome.unknown", id.toString())
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // The origin is captured now, so the search runs from where the player stood when asking,
        // even if they move during it.
        final BlockPos origin = player.blockPosition();
        player.sendSystemMessage(Component
                .translatable("gui.genesis_horizon.dial.biome.searching",
                        Component.translatable(Util.makeDescriptionId("biome", id)))
                .withStyle(ChatFormatting.GRAY));

        Util.backgroundExecutor().execute(() -> {
            // findClosestBiome3d returns null when nothing matches within the radius; that null is
            // forwarded as a null target.
            final Pair<BlockPos, Holder<Biome>> found = level.findClosestBiome3d(
                    holder -> holder.is(key),
                    origin,
                    SEARCH_RADIUS,
                    SEARCH_STEP_HORIZONTAL,
                    SEARCH_STEP_VERTICAL);
            final BlockPos target = found == null ? null : found.getFirst();
            // The result is handed back to the server thread through the server's executor, and
            // all player changes happen in arrive.
            level.getServer().execute(() -> arrive(player, level, id, target));
        });
    }

    private static void arrive(
            final ServerPlayer player,
            final ServerLevel level,
            final Identifier id,
            final @Nullable BlockPos target) {
        // The search takes time, so the player may have died or changed level meanwhile; in either
        // case the result is dropped without a message.
        if (!player.isAlive() || player.level() != level) return;
        if (target == null) {
            player.sendSystemMessage(Component
                    .translatable("gui.genesis_horizon.dial.biome.not_found",
                            Component.translatable(Util.makeDescriptionId("biome", id)))
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // Only the column of the found position is kept, and the height comes from the surface
        // heightmap that ignores leaves.
        final int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.getX(), target.getZ());
        // Adding 0.5 centres the player on the block and 1.0 lifts them above the reported height.
        // X_ROT and Y_ROT are relative with zero change, so the player keeps facing the same way.
        player.teleportTo(
                level,
                target.getX() + 0.5,
                y + 1.0,
                target.getZ() + 0.5,
                Set.of(Relative.X_ROT, Relative.Y_ROT),
                0.0F,
                0.0F,
                true);
        player.sendSystemMessage(Component
                .translatable("gui.genesis_horizon.dial.biome.arrived",
                        Component.translatable(Util.makeDescriptionId("biome", id)),
                        target.getX(),
                        y,
                        target.getZ())
                .withStyle(ChatFormatting.GRAY));
        GenesisHorizon.LOGGER.debug("Dial teleported a player to {} at {}", id, target);
    }
}
