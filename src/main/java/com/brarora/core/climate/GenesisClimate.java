package com.brarora.core.climate;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.core.world.GenesisTimePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * The seasonal climate in vanilla temperature units. The offset comes from the installed
 * {@link ClimateProvider}; the running server's clock is read first, then the client's copy.
 */
public final class GenesisClimate {
    /** Vanilla turns rain into snow below this temperature. */
    static final float SNOW_LINE = 0.15f;
    /** Vanilla's biome temperature falls by this much per block above {@link #LAPSE_START}. */
    static final float LAPSE = 0.00125f;
    /** How far above sea level the lapse begins. */
    static final int LAPSE_START = 17;

    private static volatile ClimateProvider provider = (time, season, progress) -> 0f;

    private GenesisClimate() {}

    public static void setProvider(ClimateProvider climateProvider) {
        provider = climateProvider;
    }

    public static ClimateProvider provider() {
        return provider;
    }

    /** How far through the current season, 0..1. */
    public static float seasonProgress() {
        GenesisTimeManager manager = GenesisTimeApi.current();
        if (manager != null) return manager.getSeasonProgress();
        GenesisTimePayload synced = ClientGenesisTime.latest();
        return synced == null ? 0f : synced.seasonProgress();
    }

    /** The current seasonal offset, in vanilla temperature units. */
    public static float temperatureOffset() {
        GenesisTimeManager manager = GenesisTimeApi.current();
        if (manager != null) return manager.climateOffset();
        GenesisTimePayload synced = ClientGenesisTime.latest();
        return synced == null ? 0f : synced.climateOffset();
    }

    /** The offset as seen from {@code level}'s side. */
    static float offset(Level level) {
        if (level.isClientSide()) {
            GenesisTimePayload synced = ClientGenesisTime.latest();
            return synced == null ? 0f : synced.climateOffset();
        }
        GenesisTimeManager manager = GenesisTimeApi.getManager(level.getServer());
        return manager == null ? 0f : manager.climateOffset();
    }

    /** Jungles and their kin: hot and wet, with no real seasons to speak of. */
    public static boolean isTropical(Biome biome) {
        return biome.getBaseTemperature() >= 0.95f && BiomeDownfall.of(biome) >= 0.8f;
    }

    /** A biome temperature moved by the current seasonal offset. */
    public static float adjustBiomeTemperature(Biome biome, float base) {
        return adjust(base, temperatureOffset());
    }

    /** The seasonal, altitude-corrected vanilla temperature at {@code pos}. */
    public static float temperatureAt(Level level, BlockPos pos) {
        float base = adjust(level.getBiome(pos).value().getBaseTemperature(), offset(level));
        return base - Math.max(0, pos.getY() - (level.getSeaLevel() + LAPSE_START)) * LAPSE;
    }

    /** Applies an offset; warming never lifts a naturally frozen biome over the snow line. */
    static float adjust(float vanilla, float offset) {
        if (offset > 0f && vanilla < SNOW_LINE) return Math.min(vanilla + offset, Math.max(vanilla, SNOW_LINE - 0.01f));
        return vanilla + offset;
    }
}
