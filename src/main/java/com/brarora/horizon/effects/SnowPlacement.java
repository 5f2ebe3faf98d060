package com.brarora.horizon.effects;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Shared probes and writes for snow layers.
 *
 * <p>{@link #grow} and {@link #shrink} only touch states that carry the
 * snow-layer property.</p>
 */
public final class SnowPlacement {

    private static final int RELIEF_RANGE = 2;

    private SnowPlacement() {
    }

    /**
     * Find the open spot on the ground below a leaf canopy.
     *
     * <p>Only a column whose top block ({@code surfaceY - 1}) is leaves counts.
     * The scan walks down through leaves and air to the first other block and
     * leaves {@code out} just above it.</p>
     *
     * @return whether that spot is air
     */
    public static boolean findGroundBelowCanopy(final LevelReader level, final int x, final int z,
            final int surfaceY, final BlockPos.MutableBlockPos out) {
        int y = surfaceY - 1;
        final int minY = level.getMinY();
        // The column's top block must be leaves, and a top at or under the world floor is refused.
        if (y <= minY || !level.getBlockState(out.set(x, y, z)).is(BlockTags.LEAVES)) {
            return false;
        }

        y--;
        // Stops at the first block that is neither leaves nor air, or at the world floor.
        while (y > minY) {
            final BlockState state = level.getBlockState(out.set(x, y, z));
            if (!state.is(BlockTags.LEAVES) && !state.isAir()) {
                break;
            }
            y--;
        }

        // If that spot is leaves, the ground touches the canopy, and false is returned.
        out.set(x, y + 1, z);
        return level.getBlockState(out).isAir();
    }

    /**
     * Find a snow layer on this column's exposed top, at {@code surfaceY} itself
     * or one block below it.
     */
    public static boolean findSurfaceSnow(final LevelReader level, final int x, final int z,
            final int surfaceY, final BlockPos.MutableBlockPos out) {
        // Checks surfaceY, then the block under it. out is left on the hit, or on surfaceY - 1
        // when neither is snow.
        if (isSnowLayer(level.getBlockState(out.set(x, surfaceY, z)))) {
            return true;
        }
        return isSnowLayer(level.getBlockState(out.set(x, surfaceY - 1, z)));
    }

    /**
     * Return {@code true} only for a vanilla snow-layer block.
     */
    public static boolean isSnowLayer(final BlockState state) {
        // Matches the exact block, unlike grow and shrink, which accept any state with a layers
        // property.
        return state.getBlock() == Blocks.SNOW;
    }

    /**
     * Height cap for a drift at one column: the configured max where the
     * column is level with or below its neighbours, scaling down to one layer
     * where it pokes above them.  Never below one.
     */
    public static int driftCap(final LevelReader level, final int x, final int z, final int maxLayers) {
        // Caps of 1 or less, including 0 and negatives, all become 1.
        if (maxLayers <= 1) {
            return Math.max(1, maxLayers);
        }
        // Leaves are ignored so a canopy top does not count as relief.
        final Heightmap.Types map = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        final int here = level.getHeight(map, x, z);
        final int around = level.getHeight(map, x - 1, z) + level.getHeight(map, x + 1, z)
                + level.getHeight(map, x, z - 1) + level.getHeight(map, x, z + 1);
        // Four times the column's height above the mean of its four neighbours;
        // eight or more leaves a single layer.
        final int relief = here * 4 - around;
        if (relief <= 0) {
            return maxLayers;
        }
        if (relief >= 8) {
            return 1;
        }
        final int span = maxLayers - 1;
        // The +4 rounds to nearest. With maxLayers 8 and relief 3: span 7, (21 + 4) / 8 = 3,
        // giving a cap of 5. Relief 1 gives 7.
        return maxLayers - (relief * span + 4) / 8;
    }

    /** Create a one-layer snow block and mark its support snowy. */
    public static void placeSnow(final LevelAccessor level, final BlockPos pos, final int flags) {
        // Overwrites whatever is at pos with a one-layer stack.
        level.setBlock(pos, Blocks.SNOW.defaultBlockState(), flags);
        final BlockPos below = pos.below();
        final BlockState belowState = level.getBlockState(below);
        // Writes only when the flag is actually false, skipping a redundant update.
        if (belowState.hasProperty(BlockStateProperties.SNOWY) && !belowState.getValue(BlockStateProperties.SNOWY)) {
            level.setBlock(below, belowState.setValue(BlockStateProperties.SNOWY, true), flags);
        }
    }

    /** Add one layer to a snow stack, below both {@code maxLayers} and the eight-layer limit. */
    public static boolean grow(final LevelAccessor level, final BlockPos pos, final int maxLayers) {
        final BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(SnowLayerBlock.LAYERS)) {
            return false;
        }
        final int layers = state.getValue(SnowLayerBlock.LAYERS);
        // 8 is the most layers a snow block holds. A maxLayers of 0 or less never grows anything.
        if (layers >= Math.min(maxLayers, 8)) {
            return false;
        }
        level.setBlock(pos, state.setValue(SnowLayerBlock.LAYERS, layers + 1), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Peel one layer from a snow stack; a single layer is removed.
     */
    public static boolean shrink(final LevelAccessor level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(SnowLayerBlock.LAYERS)) {
            return false;
        }
        final int layers = state.getValue(SnowLayerBlock.LAYERS);
        if (layers > 1) {
            level.setBlock(pos, state.setValue(SnowLayerBlock.LAYERS, layers - 1), Block.UPDATE_ALL);
        } else {
            // A last layer is removed rather than set to zero, which the property does not allow.
            level.removeBlock(pos, false);
        }
        return true;
    }
}
