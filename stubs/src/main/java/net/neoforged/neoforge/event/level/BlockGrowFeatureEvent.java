/*
 * Unlike NeoForge's event, listeners here can neither read nor replace the feature.
 */
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Stand-in for NeoForge's BlockGrowFeatureEvent: posted before a sapling or plant grows its feature; cancelling stops it. */
public class BlockGrowFeatureEvent extends Event implements ICancellableEvent {
    private final LevelAccessor level;
    private final RandomSource random;
    private final BlockPos pos;

    public BlockGrowFeatureEvent(LevelAccessor level, RandomSource random, BlockPos pos) {
        this.level = level;
        this.random = random;
        this.pos = pos;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public BlockPos getPos() {
        return pos;
    }
}
