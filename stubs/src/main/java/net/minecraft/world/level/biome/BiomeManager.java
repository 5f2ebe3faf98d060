package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelReader;

/** Stand-in for Minecraft's BiomeManager: biome lookups by quart (4-block cell). */
public class BiomeManager {
    private final LevelReader level;

    public BiomeManager(LevelReader level) {
        this.level = level;
    }

    public Holder<Biome> getNoiseBiomeAtQuart(int quartX, int quartY, int quartZ) {
        // Goes through level.getBiome here; the game asks its noise biome source directly.
        return level.getBiome(new BlockPos(quartX << 2, quartY << 2, quartZ << 2));
    }
}
