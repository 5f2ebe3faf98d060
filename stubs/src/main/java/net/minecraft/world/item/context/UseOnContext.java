package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's UseOnContext: who used which hand's item on which block face. */
public class UseOnContext {
    private final Level level;
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;

    /**
     * The hand is only used to read the stack and is not kept, so this context has no getHand,
     * unlike Minecraft's.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.level = player.level();
        this.player = player;
        this.stack = player.getItemInHand(hand);
        this.hit = hit;
    }

    public Level getLevel() {
        return level;
    }

    public @Nullable Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return stack;
    }

    public BlockPos getClickedPos() {
        return hit.getBlockPos();
    }

    public Direction getClickedFace() {
        return hit.getDirection();
    }

}
