package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Stand-in for Minecraft's BlockHitResult: the block face a ray hit, or a miss; where on it is not kept. */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        // Location and inside are dropped, unlike Minecraft, which keeps both for getLocation and
        // isInside.
        this(false, direction, blockPos);
    }

    private BlockHitResult(boolean miss, Direction direction, BlockPos blockPos) {
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(true, direction, pos);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public Direction getDirection() {
        return direction;
    }

    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
