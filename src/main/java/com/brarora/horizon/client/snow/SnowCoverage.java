package com.brarora.horizon.client.snow;

import com.brarora.core.climate.GenesisClimate;
import com.brarora.horizon.client.HorizonClientConfig;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.biome.Biome;

/**
 * Decides where snow overlays are drawn and how deep, from the biome
 * temperature at a position.
 */
public final class SnowCoverage {

    // Snow starts below SNOW_LINE and reaches full depth at FULL_COVER.
    private static final float SNOW_LINE = 0.15F;
    private static final float FULL_COVER = -0.05F;
    // Temperature range packed into the blue channel.
    private static final float PACK_MIN = -2.0F;
    private static final float PACK_MAX = 3.0F;
    /**
     * Equal to PACK_MAX, so biomes without precipitation pack to blue 255 and decode at or above
     * SNOW_LINE, which means no snow.
     */
    private static final float NO_PRECIPITATION = 3.0F;

    /**
     * Packs the biome's adjusted temperature into the blue channel, so
     * {@code getBlockTint} with this resolver reads it back.
     */
    public static final ColorResolver TEMPERATURE_RESOLVER = SnowCoverage::packTemperature;

    private SnowCoverage() {}

    private static int packTemperature(Biome biome, double x, double z) {
        float temperature = biome.hasPrecipitation()
                ? GenesisClimate.adjustBiomeTemperature(biome, biome.getBaseTemperature())
                : NO_PRECIPITATION;
        // Maps -2..3 onto 0..1. For example, temperature 0.0 gives 0.4, which becomes blue 102.
        // Each blue step is 5/255, about 0.02 degrees.
        float packed = (temperature - PACK_MIN) / (PACK_MAX - PACK_MIN);
        int blue = Math.round(Math.max(0.0F, Math.min(1.0F, packed)) * 255.0F);
        // Alpha is forced opaque; only the low byte carries the temperature.
        return 0xFF000000 | blue;
    }

    /**
     * Snow depth at {@code pos} in layers (1-4), or 0 when the overlay is
     * disabled or the temperature is at or above the snow line.
     */
    public static int levelAt(BlockAndTintGetter level, BlockPos pos) {
        if (!HorizonClientConfig.SNOW_OVERLAY.getAsBoolean()) return 0;
        // Inverse of packTemperature. Blue 102 reads back as 0.0.
        float temperature = PACK_MIN + (level.getBlockTint(pos, TEMPERATURE_RESOLVER) & 0xFF) / 255.0F * (PACK_MAX - PACK_MIN);
        if (temperature >= SNOW_LINE) return 0;
        // 0 at the snow line and 1 at FULL_COVER. For example, temperature 0.0 gives 0.15 / 0.2 =
        // 0.75, so raw is 3.0 layers.
        float fraction = (SNOW_LINE - temperature) / (SNOW_LINE - FULL_COVER);
        float raw = Math.min(1.0F, fraction) * SnowOverlayImages.LEVELS;
        int layers = (int) raw;
        // Round the fractional part up with a per-position probability.
        if (raw - layers > dither(pos)) layers++;
        // Anything below the snow line gets at least one layer, and never more than LEVELS.
        return Math.max(1, Math.min(SnowOverlayImages.LEVELS, layers));
    }

    /** Deterministic per-position value in {@code [0, 1)}. */
    private static float dither(BlockPos pos) {
        // Mixes the coordinates into a hash, so the same position always gets the same dither.
        int hash = pos.getX() * 668265261 ^ pos.getY() * 374761393 ^ pos.getZ() * 0x9E3779B1;
        hash ^= hash >>> 15;
        hash *= 739982445;
        hash ^= hash >>> 13;
        // Keeps the top 24 bits and divides by 2^24, so the result is below 1.
        return (hash >>> 8) / 16777216.0F;
    }
}
