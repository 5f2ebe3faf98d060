package com.brarora.core.weather;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.core.world.GenesisTimePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The Genesis weather on top of vanilla's rain and thunder: how hard precipitation falls
 * (intensity) and how strong the wind is, each easing toward a target; weather forced for a
 * while; and the count of dry days. The server's state is saved with the world; clients read
 * the copy the server sends.
 */
public final class GenesisWeather {
    /** How far intensity and wind move toward their targets each tick (20 s for the full range). */
    private static final float EASE_PER_TICK = 1f / 400f;
    /** Dry ticks rain takes back per tick, at an intensity of one half. */
    private static final float WETTING = 20f;

    private GenesisWeather() {}

    public static WeatherState data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(WeatherState.TYPE);
    }

    /** The intensity of precipitation, 0..1, while it falls. */
    public static float intensity(Level level) {
        if (level.isClientSide()) {
            GenesisTimePayload synced = ClientGenesisTime.latest();
            return synced == null ? WeatherState.DEFAULT_INTENSITY : synced.intensity();
        }
        return data(level.getServer()).intensity;
    }

    public static float wind(Level level) {
        if (level.isClientSide()) {
            GenesisTimePayload synced = ClientGenesisTime.latest();
            return synced == null ? WeatherState.DEFAULT_WIND : synced.wind();
        }
        return data(level.getServer()).wind;
    }

    /** Days since the last good rain, fractional. */
    public static float dryDays(Level level) {
        if (level.isClientSide()) {
            GenesisTimePayload synced = ClientGenesisTime.latest();
            return synced == null ? 0f : synced.dryDays();
        }
        GenesisTimeManager manager = GenesisTimeApi.getManager(level.getServer());
        GenesisCalendar calendar = manager == null ? GenesisCalendar.DEFAULT : manager.getCalendar();
        return data(level.getServer()).dryTicks / (float) calendar.ticksPerDay();
    }

    /**
     * Steers intensity and wind toward new targets (each clamped to 0..1).
     *
     * @return false while weather is held or when both targets already stand
     */
    public static boolean setTarget(MinecraftServer server, float intensity, float wind) {
        WeatherState state = data(server);
        float newIntensity = Math.clamp(intensity, 0f, 1f);
        float newWind = Math.clamp(wind, 0f, 1f);
        if (state.isHeld() || (newIntensity == state.targetIntensity && newWind == state.targetWind)) return false;
        state.targetIntensity = newIntensity;
        state.targetWind = newWind;
        state.setDirty();
        return true;
    }

    /** Sets {@code kind} at once and holds it for {@code ticks}. */
    public static void force(MinecraftServer server, WeatherKind kind, int ticks) {
        WeatherState state = data(server);
        int held = Math.max(1, ticks);
        state.forcedTicks = held;
        state.intensity = state.targetIntensity = kind.intensity;
        state.wind = state.targetWind = kind.wind;
        state.setDirty();
        if (kind == WeatherKind.CLEAR) {
            server.setWeatherParameters(held, 0, false, false);
        } else {
            server.setWeatherParameters(0, held, true, kind.thunders());
        }
    }

    /**
     * Ends forced weather early and hands the weather back to its own cycle.
     *
     * @return false when nothing was held
     */
    public static boolean release(MinecraftServer server) {
        WeatherState state = data(server);
        if (!state.isHeld()) return false;
        state.forcedTicks = 0;
        state.setDirty();
        ServerLevel overworld = server.overworld();
        server.setWeatherParameters(0, 0, overworld.isRaining(), overworld.getThunderLevel(1f) > 0f);
        return true;
    }

    /** Keeps the run of dry days as long in days when the day's length changes. */
    public static void rescale(MinecraftServer server, int oldTicksPerDay, int newTicksPerDay) {
        WeatherState state = data(server);
        state.dryTicks = Math.round(state.dryTicks / (double) oldTicksPerDay * newTicksPerDay);
        state.setDirty();
    }

    /** The weather at {@code pos}: none falls in biomes without precipitation. */
    public static LocalWeather at(Level level, BlockPos pos) {
        Biome biome = level.getBiome(pos).value();
        boolean falls = biome.hasPrecipitation();
        float precipitation = falls ? level.getRainLevel(1f) * intensity(level) : 0f;
        float thunder = falls ? level.getThunderLevel(1f) : 0f;
        boolean freezing = precipitation >= 0.02f && GenesisTemperature.isFreezing(level, pos);
        return new LocalWeather(WeatherKind.of(precipitation, thunder, freezing), precipitation, thunder, wind(level));
    }

    /** One server tick: start and stop events, the hold, easing and the dry count. */
    public static void tick(MinecraftServer server) {
        WeatherState state = data(server);
        ServerLevel overworld = server.overworld();
        boolean raining = overworld.isRaining();
        Boolean was = state.wasRaining;
        state.wasRaining = raining;
        if (was != null && was != raining) {
            // Thunder builds with the rain, so any thunder at all as rain starts means a storm is coming.
            NeoForge.EVENT_BUS.post(raining
                    ? new GenesisWeatherEvent.PrecipitationStarted(server, overworld.getThunderLevel(1f) > 0f)
                    : new GenesisWeatherEvent.PrecipitationStopped(server, state.intensity));
        }
        if (state.forcedTicks > 0) state.forcedTicks--;
        state.intensity = toward(state.intensity, state.targetIntensity);
        state.wind = toward(state.wind, state.targetWind);
        state.dryTicks = raining
                ? Math.max(0L, state.dryTicks - (long) (WETTING * (0.5f + state.intensity)))
                : state.dryTicks + 1;
        state.setDirty();
    }

    private static float toward(float value, float target) {
        return value < target ? Math.min(target, value + EASE_PER_TICK) : Math.max(target, value - EASE_PER_TICK);
    }
}
