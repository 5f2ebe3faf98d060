package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's ServerPlayerGameMode: the player's game type, and right clicks in the air or on a block. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public void changeGameModeForPlayer(GameType gameType) {
        this.gameType = gameType;
    }

    /** Right click in the air: the item's use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameType == GameType.SPECTATOR || stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return stack.use(level, player, hand);
    }

    /** Right click on a block: the block's use with the item, then without it (main hand), then the item's useOn. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (gameType == GameType.SPECTATOR) {
            return InteractionResult.PASS;
        }
        InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
        if (result.consumesAction() || result == InteractionResult.FAIL) {
            return result;
        }
        if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
            result = state.useWithoutItem(level, player, hit);
            if (result.consumesAction()) {
                return result;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }
}
