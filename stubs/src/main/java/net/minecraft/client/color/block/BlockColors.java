package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntBiFunction;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BlockColors: the tint sources of each block, by tint index. */
public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    /** Grass and foliage follow the biome; birch and spruce leaves have fixed colours. */
    public static BlockColors createDefault() {
        // Registers only these grass, foliage and leaf tints; the game's default set also tints
        // other blocks, such as redstone wire and the melon and pumpkin stems.
        BlockColors colors = new BlockColors();
        colors.register(List.of(biome(0x91BD59, BiomeColors::getAverageGrassColor)), Blocks.GRASS_BLOCK,
                Blocks.SHORT_GRASS, Blocks.TALL_GRASS, Blocks.FERN, Blocks.LARGE_FERN, Blocks.POTTED_FERN, Blocks.BUSH);
        colors.register(List.of(biome(0x48B518, BiomeColors::getAverageFoliageColor)), Blocks.OAK_LEAVES,
                Blocks.JUNGLE_LEAVES, Blocks.ACACIA_LEAVES, Blocks.DARK_OAK_LEAVES, Blocks.MANGROVE_LEAVES, Blocks.VINE);
        colors.register(List.of(state -> 0x80A755), Blocks.BIRCH_LEAVES);
        colors.register(List.of(state -> 0x619961), Blocks.SPRUCE_LEAVES);
        return colors;
    }

    private static BlockTintSource biome(int fallback, ToIntBiFunction<BlockAndTintGetter, BlockPos> tint) {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                return fallback;
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                return tint.applyAsInt(level, pos);
            }
        };
    }

    public void register(List<BlockTintSource> tints, Block... blocks) {
        for (Block block : blocks) sources.put(block, tints);
    }

    public List<BlockTintSource> getTintSources(BlockState state) {
        return sources.getOrDefault(state.getBlock(), List.of());
    }

    /** The colour of the tint index at the position, or -1 (white) when the block has no such source. */
    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        List<BlockTintSource> tints = getTintSources(state);
        return tintIndex < 0 || tintIndex >= tints.size() ? -1 : tints.get(tintIndex).colorInWorld(state, level, pos);
    }
}
