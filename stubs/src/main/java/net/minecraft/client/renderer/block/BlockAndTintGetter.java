package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ColorResolver;

/** Stand-in for Minecraft's BlockAndTintGetter: a world view that colours blocks by biome. */
public interface BlockAndTintGetter {
    /** The resolver's colour for the biome at the position. */
    int getBlockTint(BlockPos pos, ColorResolver resolver);
}
