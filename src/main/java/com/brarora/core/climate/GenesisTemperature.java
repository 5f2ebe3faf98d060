package com.brarora.core.climate;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.environment.GenesisEnvironment;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.world.GenesisTimeApi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

/**
 * Air temperature in °C. Vanilla's snow line (0.15) is 0 °C and each vanilla unit is
 * {@link #DEGREES_PER_UNIT} degrees; to that come altitude, the time of day, the season, the
 * weather and local contributors.
 */
public final class GenesisTemperature {
    private static final float DEGREES_PER_UNIT = 20f;
    /** The warmest moment of the day, as a day fraction (15:00). */
    private static final double WARMEST = 0.625;
    /** Share of the daily swing and of the weather felt without sight of the sky. */
    private static final float SHELTERED = 0.3f;
    private static final float RAIN_COOLING = 4f;
    private static final float THUNDER_COOLING = 1.5f;
    private static final float WIND_CHILL = 2f;

    /** One temperature reading and where it came from; every part is in °C. */
    public record Reading(float total, boolean freezing, float biomeBase, float altitude, float timeOfDay,
                          float season, float weather, float local, float humidity) {}

    private GenesisTemperature() {}

    public static float baseDegrees(float vanillaTemp) {
        return (vanillaTemp - GenesisClimate.SNOW_LINE) * DEGREES_PER_UNIT;
    }

    /** The degrees a seasonal offset (vanilla units) adds to a biome of {@code vanillaTemp}. */
    public static float seasonDegreesFor(float climateOffset, float vanillaTemp) {
        return (GenesisClimate.adjust(vanillaTemp, climateOffset) - vanillaTemp) * DEGREES_PER_UNIT;
    }

    /** Half the daily swing: dry air swings widely, wet air little, cold places less. */
    public static float diurnalAmplitude(float vanillaTemp, float downfall) {
        float dryness = 1f - Math.clamp(downfall, 0f, 1f);
        return (2.5f + 6.5f * dryness) * Math.clamp(0.6f + 0.3f * vanillaTemp, 0.6f, 1.2f);
    }

    public static float at(Level level, BlockPos pos) {
        return breakdown(level, pos).total();
    }

    public static boolean isFreezing(Level level, BlockPos pos) {
        return at(level, pos) <= 0f;
    }

    public static Reading breakdown(Level level, BlockPos pos) {
        Holder<Biome> holder = level.getBiome(pos);
        Biome biome = holder.value();
        float vanilla = biome.getBaseTemperature();
        float downfall = BiomeDownfall.of(biome);
        boolean sky = level.canSeeSky(pos);
        float exposure = sky ? 1f : SHELTERED;
        float rain = biome.hasPrecipitation() ? level.getRainLevel(1f) : 0f;

        float base = baseDegrees(vanilla);
        float altitude = -Math.max(0, pos.getY() - (level.getSeaLevel() + GenesisClimate.LAPSE_START))
                * GenesisClimate.LAPSE * DEGREES_PER_UNIT;
        GenesisTime time = time(level);
        float timeOfDay = time == null ? 0f : diurnalAmplitude(vanilla, downfall) * exposure * (1f - 0.6f * rain)
                * (float) Math.cos(2.0 * Math.PI * (time.dayProgress() - WARMEST));
        float season = seasonDegreesFor(GenesisClimate.offset(level), vanilla);
        float weather = -exposure * (RAIN_COOLING * rain * GenesisWeather.intensity(level)
                + THUNDER_COOLING * level.getThunderLevel(1f) + (sky ? WIND_CHILL * GenesisWeather.wind(level) : 0f));
        float local = GenesisEnvironment.contribution(level, pos, new GenesisEnvironment.Ctx(
                new GenesisEnvironment.Base(holder, sky))) * DEGREES_PER_UNIT;
        float total = base + altitude + timeOfDay + season + weather + local;
        return new Reading(total, total <= 0f, base, altitude, timeOfDay, season, weather, local,
                humidity(level, biome, downfall));
    }

    /** Relative humidity 0..1: the biome's downfall, raised by falling rain. */
    public static float humidityAt(Level level, BlockPos pos) {
        Biome biome = level.getBiome(pos).value();
        return humidity(level, biome, BiomeDownfall.of(biome));
    }

    private static float humidity(Level level, Biome biome, float downfall) {
        float rain = biome.hasPrecipitation() ? level.getRainLevel(1f) * (0.5f + 0.5f * GenesisWeather.intensity(level)) : 0f;
        return Math.clamp(downfall + 0.35f * rain, 0f, 1f);
    }

    private static @Nullable GenesisTime time(Level level) {
        return level.isClientSide() ? ClientGenesisTime.getTime() : GenesisTimeApi.getTime(level.getServer());
    }
}
