package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.BonemealEvent;

/** Stand-in for Minecraft's BoneMealItem: grows a bonemealable block, after BonemealEvent lets it. */
public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        boolean valid = state.getBlock() instanceof BonemealableBlock target && target.isValidBonemealTarget(level, pos, state);
        // A block that is no valid target just passes here, while Minecraft then tries to grow a
        // water plant in water beside the clicked face.
        if (NeoForge.EVENT_BUS.post(new BonemealEvent(context.getPlayer(), level, pos, state, valid)).isCanceled() || !valid) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            BonemealableBlock target = (BonemealableBlock) state.getBlock();
            if (target.isBonemealSuccess(level, level.getRandom(), pos, state)) {
                target.performBonemeal(server, level.getRandom(), pos, state);
            }
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
