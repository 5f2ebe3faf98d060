package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Stand-in for Minecraft's BeetrootBlock: a crop with four ages. */
public class BeetrootBlock extends CropBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    /**
     * This stub has no randomTick override like the game's, which skips a third of beetroot ticks,
     * so beetroots grow like wheat.
     */
    public BeetrootBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected IntegerProperty getAgeProperty() {
        return AGE;
    }
}
