package com.brarora.horizon.effects;

import com.brarora.horizon.config.HorizonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Snow compaction where grounded living entities move: each step into a new
 * block column presses one layer out of the snow underfoot.
 *
 * <p>Server-side only.</p>
 */
public final class SnowTrails {

    /** Lowest snow state that still presses: one layer never becomes nothing. */
    private static final int MIN_REMAINING_LAYERS = 1;

    private SnowTrails() {
    }

    /** Hooks the trail handler onto the game bus. */
    public static void register(final IEventBus gameEventBus) {
        gameEventBus.addListener(EntityTickEvent.Post.class, SnowTrails::onEntityTick);
    }

    private static void onEntityTick(final EntityTickEvent.Post event) {
        final Entity entity = event.getEntity();
        // Airborne entities and non-living ones such as items or minecarts never press.
        if (!entity.onGround() || !(entity instanceof LivingEntity)) {
            return;
        }
        // Only press when the entity has moved into a different block column
        // since its previous tick.
        final int x = Mth.floor(entity.getX());
        final int z = Mth.floor(entity.getZ());
        // Moving within one block column, or standing still, does not press, so snow is not ground
        // down every tick.
        if (x == Mth.floor(entity.xOld) && z == Mth.floor(entity.zOld)) {
            return;
        }
        final Level level = entity.level();
        // The cheap position test runs first. The side and config checks run only after an actual
        // column change.
        if (level.isClientSide() || !HorizonConfig.SNOW_FOOTPRINTS.getAsBoolean()) {
            return;
        }
        press(level, BlockPos.containing(x, entity.getY(), z));
    }

    /**
     * Press one step: compact the snow at the feet if there is any, else
     * the block one below.
     *
     * @return whether a layer was pressed
     */
    public static boolean press(final Level level, final BlockPos feet) {
        // Snow at the feet first, then the block below, for an entity standing on top of a stack.
        if (pressOne(level, feet)) {
            return true;
        }
        return pressOne(level, feet.below());
    }

    private static boolean pressOne(final Level level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        if (!SnowPlacement.isSnowLayer(state)) {
            return false;
        }
        final int layers = state.getValue(SnowLayerBlock.LAYERS);
        // A single layer is never pressed, so trails thin snow but never clear it.
        if (layers <= MIN_REMAINING_LAYERS) {
            return false;
        }
        // Updates clients only, with no neighbour updates.
        level.setBlock(pos, state.setValue(SnowLayerBlock.LAYERS, layers - 1), Block.UPDATE_CLIENTS);
        return true;
    }
}
