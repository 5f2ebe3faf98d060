package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's CampfireBlock: only what genesis_horizon and its core call. */
public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 7, 16);

    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion().lightLevel(state -> state.getValue(LIT) ? 15 : 0));
        // This stub has only LIT; the game's campfire also has signal fire, waterlogged and facing
        // states.
        registerDefaultState(stateDefinition.any().setValue(LIT, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    public static boolean isLitCampfire(BlockState state) {
        // The game checks the campfires block tag and whether the state has LIT, not the class.
        return state.getBlock() instanceof CampfireBlock && state.getValue(LIT);
    }
}
