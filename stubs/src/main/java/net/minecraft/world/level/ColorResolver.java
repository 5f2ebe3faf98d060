package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

/** Stand-in for Minecraft's ColorResolver: a colour from a biome and a position. */
@FunctionalInterface
public interface ColorResolver {
    int getColor(Biome biome, double x, double z);
}
