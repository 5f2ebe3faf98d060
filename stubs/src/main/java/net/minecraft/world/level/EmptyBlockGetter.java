package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's EmptyBlockGetter: a world of air. */
public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE;

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }
}
