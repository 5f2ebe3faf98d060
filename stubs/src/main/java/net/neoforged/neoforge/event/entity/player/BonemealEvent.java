/*
 * Unlike NeoForge's event, this one holds no bone meal item stack.
 */
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import org.jspecify.annotations.Nullable;

/** Stand-in for NeoForge's BonemealEvent: posted when bone meal is used on a block; cancelling stops the growth. */
public class BonemealEvent extends Event implements ICancellableEvent {
    private final @Nullable Player player;
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    private final boolean validTarget;

    public BonemealEvent(@Nullable Player player, Level level, BlockPos pos, BlockState state, boolean validTarget) {
        this.player = player;
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.validTarget = validTarget;
    }

    public @Nullable Player getPlayer() {
        return player;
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

    public boolean isValidBonemealTarget() {
        return validTarget;
    }
}
