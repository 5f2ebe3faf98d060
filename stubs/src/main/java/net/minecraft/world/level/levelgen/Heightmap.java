package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's Heightmap: the kinds of column top the level computes from its blocks. */
public final class Heightmap {
    private Heightmap() {
    }

    /**
     * Only two of Minecraft's heightmap types exist here, so WORLD_SURFACE and OCEAN_FLOOR cannot
     * be used.
     */
    public enum Types {
        MOTION_BLOCKING(Types::blocksMotionOrFluid),
        MOTION_BLOCKING_NO_LEAVES(state -> blocksMotionOrFluid(state) && !(state.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }

        private static boolean blocksMotionOrFluid(BlockState state) {
            return state.blocksMotion() || !state.getFluidState().isEmpty();
        }
    }
}
