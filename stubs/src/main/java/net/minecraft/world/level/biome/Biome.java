package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;

/** Stand-in for Minecraft's Biome: climate (temperature, downfall, precipitation) and colours. */
public final class Biome {
    private final ClimateSettings climateSettings;
    private final int grassColor;
    private final int foliageColor;
    private final int waterColor;

    public Biome(ClimateSettings climateSettings, int grassColor, int foliageColor, int waterColor) {
        this.climateSettings = climateSettings;
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
        this.waterColor = waterColor;
    }

    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {
    }

    public enum Precipitation {
        NONE, RAIN, SNOW
    }

    public ClimateSettings getModifiedClimateSettings() {
        return climateSettings;
    }

    public boolean hasPrecipitation() {
        return climateSettings.hasPrecipitation();
    }

    public float getBaseTemperature() {
        return climateSettings.temperature();
    }

    /**
     * The base temperature, cooler with height above 17 blocks over sea level. The base is moved by the season, as
     * genesis_core's mixin on this method does in the game (mixins are not applied here).
     */
    public float getTemperature(BlockPos pos, int seaLevel) {
        float base = com.brarora.core.climate.GenesisClimate.adjustBiomeTemperature(this, getBaseTemperature());
        int above = pos.getY() - (seaLevel + 17);
        return above > 0 ? base - above * 0.00125F : base;
    }

    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        return getTemperature(pos, seaLevel) < 0.15F;
    }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!hasPrecipitation()) {
            return Precipitation.NONE;
        }
        return coldEnoughToSnow(pos, seaLevel) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    /** Whether falling snow would settle as a layer at this (air) position. */
    public boolean shouldSnow(LevelReader level, BlockPos pos) {
        return coldAndDark(level, pos) && level.getBlockState(pos).isAir() && Blocks.SNOW.defaultBlockState().canSurvive(level, pos);
    }

    /** Whether still water here would freeze over. */
    public boolean shouldFreeze(LevelReader level, BlockPos pos) {
        return coldAndDark(level, pos) && level.getBlockState(pos).is(Blocks.WATER) && level.getFluidState(pos).isSource();
    }

    /** Cold enough to snow, inside the build height, and below block light 10. */
    private boolean coldAndDark(LevelReader level, BlockPos pos) {
        return coldEnoughToSnow(pos, level.getSeaLevel()) && !level.isOutsideBuildHeight(pos)
                && level.getBrightness(LightLayer.BLOCK, pos) < 10;
    }

    public int getGrassColor(double x, double z) {
        return grassColor;
    }

    public int getFoliageColor() {
        return foliageColor;
    }

    public int getWaterColor() {
        return waterColor;
    }
}
