package com.brarora.core.climate;

import com.brarora.core.weather.GenesisWeather;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Air pressure in hPa: lower with height and in wet or stormy weather, higher in a dry spell. */
public final class GenesisPressure {
    private static final float SEA_LEVEL = 1013.25f;

    private GenesisPressure() {}

    public static float at(Level level, BlockPos pos) {
        float height = 0.12f * (pos.getY() - level.getSeaLevel());
        float rain = 15f * level.getRainLevel(1f) * GenesisWeather.intensity(level);
        float storm = 8f * level.getThunderLevel(1f);
        float settled = 0.8f * Math.min(GenesisWeather.dryDays(level), 10f);
        return SEA_LEVEL - height - rain - storm + settled;
    }
}
