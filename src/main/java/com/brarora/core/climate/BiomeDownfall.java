package com.brarora.core.climate;

import net.minecraft.world.level.biome.Biome;

/** A biome's downfall (0 dry .. 1 wet), which vanilla keeps inside its climate settings. */
public final class BiomeDownfall {
    private BiomeDownfall() {}

    public static float of(Biome biome) {
        return biome.getModifiedClimateSettings().downfall();
    }
}
