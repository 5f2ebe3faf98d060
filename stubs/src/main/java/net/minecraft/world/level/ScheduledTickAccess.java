package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's ScheduledTickAccess: only what genesis_horizon and its core call. */
public interface ScheduledTickAccess {
    void scheduleTick(BlockPos pos, Block block, int delay);
}
