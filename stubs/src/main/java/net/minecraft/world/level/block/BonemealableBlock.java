package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BonemealableBlock: only what genesis_horizon and its core call. */
public interface BonemealableBlock {
    boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state);

    /**
     * This stub defaults to true; in the game each bonemealable block must implement this method.
     */
    default boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state);
}
