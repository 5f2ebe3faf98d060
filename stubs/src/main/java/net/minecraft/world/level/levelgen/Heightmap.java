package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's Heightmap: the kinds of column top the level computes from its blocks. */
public final class Heightmap {
    private Heightmap() {
    }

    public enum Types implements StringRepresentable {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", state -> !state.isAir()),
        WORLD_SURFACE("WORLD_SURFACE", state -> !state.isAir()),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", BlockState::blocksMotion),
        OCEAN_FLOOR("OCEAN_FLOOR", BlockState::blocksMotion),
        MOTION_BLOCKING("MOTION_BLOCKING", state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES",
                state -> (state.blocksMotion() || !state.getFluidState().isEmpty()) && !(state.getBlock() instanceof LeavesBlock));

        private final String serializationKey;
        private final Predicate<BlockState> isOpaque;

        Types(String serializationKey, Predicate<BlockState> isOpaque) {
            this.serializationKey = serializationKey;
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }

        @Override
        public String getSerializedName() {
            return serializationKey;
        }
    }
}
