package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's CropGrowEvent: only what genesis_horizon and its core call. */
public abstract class CropGrowEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    protected CropGrowEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** Posted before a crop's growth roll: DEFAULT keeps the crop's own roll, GROW forces it, DO_NOT_GROW denies it. */
    public static class Pre extends CropGrowEvent {
        public enum Result { GROW, DEFAULT, DO_NOT_GROW }

        private Result result = Result.DEFAULT;

        public Pre(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }
}
