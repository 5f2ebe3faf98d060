package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BlockStateModel (with NeoForge's level-aware collectParts). */
public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);

    default void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
            List<BlockStateModelPart> parts) {
        collectParts(random, parts);
    }
}
