/*
 * Resolves blended grass and foliage tints for a position; vanilla's water colour resolver is
 * absent here.
 */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ColorResolver;

/** Stand-in for Minecraft's BiomeColors: the biome colour resolvers, and every resolver registered. */
public final class BiomeColors {
    public static final ColorResolver GRASS_COLOR_RESOLVER = (biome, x, z) -> biome.getGrassColor(x, z);
    public static final ColorResolver FOLIAGE_COLOR_RESOLVER = (biome, x, z) -> biome.getFoliageColor();
    /** The vanilla resolvers and those added by RegisterColorHandlersEvent.ColorResolvers. */
    public static final List<ColorResolver> RESOLVERS =
            new ArrayList<>(List.of(GRASS_COLOR_RESOLVER, FOLIAGE_COLOR_RESOLVER));

    private BiomeColors() {
    }

    public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) {
        return level.getBlockTint(pos, GRASS_COLOR_RESOLVER);
    }

    public static int getAverageFoliageColor(BlockAndTintGetter level, BlockPos pos) {
        return level.getBlockTint(pos, FOLIAGE_COLOR_RESOLVER);
    }
}
