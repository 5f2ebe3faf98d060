package com.brarora.horizon.client.atmosphere;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.season.Season;
import com.brarora.horizon.weather.TintSource;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/** Resolves a {@link TintSource} to the colour a particle will be built with. */
public final class ParticleTint {
    /** The brightness map colours are scaled to before they tint a particle. */
    private static final float MAP_BRIGHTNESS = 0.8627451F;

    private ParticleTint() {
    }

    public static int resolve(TintSource source, ClientLevel level, Holder<Biome> biome,
                              double x, double groundY, double z, int fixed) {
        return switch (source) {
            case NONE -> 0xFFFFFF;
            case FIXED -> fixed;
            case BIOME_FOLIAGE -> biome.value().getFoliageColor();
            case BIOME_GRASS -> biome.value().getGrassColor(x, z);
            case BIOME_WATER -> biome.value().getWaterColor();
            case BIOME_FOG -> fogColour(level, biome, fixed);
            case BLOCK_MAP_COLOR -> groundColour(level, x, groundY, z, fixed);
            case SEASON_PALETTE -> seasonColour(fixed);
        };
    }

    /** The fog tint; currently always the fallback colour. */
    private static int fogColour(ClientLevel level, Holder<Biome> biome, int fallback) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != level) {
            return fallback;
        }
        return fallback;
    }

    /** The map colour of the block directly under the particle, scaled by {@link #MAP_BRIGHTNESS}. */
    private static int groundColour(ClientLevel level, double x, double groundY, double z, int fallback) {
        BlockPos below = BlockPos.containing(x, groundY - 1.0, z);
        BlockState state = level.getBlockState(below);
        int packed = state.getMapColor(level, below).col;
        if (packed == 0) {
            return fallback;
        }
        int r = (int) (((packed >> 16) & 0xFF) * MAP_BRIGHTNESS);
        int g = (int) (((packed >> 8) & 0xFF) * MAP_BRIGHTNESS);
        int b = (int) ((packed & 0xFF) * MAP_BRIGHTNESS);
        return (r << 16) | (g << 8) | b;
    }

    /** Seasonal palettes are flat per season; variation lives in jitter. */
    private static int seasonColour(int fallback) {
        Season season = ClientGenesisTime.getSeason();
        if (season == null) {
            return fallback;
        }
        return switch (season) {
            case SPRING -> 0x9ED36A;
            case SUMMER -> 0x59A03A;
            case AUTUMN -> 0xC8762A;
            case WINTER -> 0xB9C6CE;
        };
    }
}
