package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Stand-in for Minecraft's StemBlock (melon and pumpkin stems): only what genesis_horizon and its core call. */
public class StemBlock extends VegetationBlock implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    private final Block fruit;

    public StemBlock(Block fruit, BlockBehaviour.Properties properties) {
        super(properties);
        this.fruit = fruit;
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(Blocks.FARMLAND);
    }

    /** Grows one age at a time; a ripe stem sets its fruit on a free soil block beside it. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!CropBlock.grows(level, pos, state, random.nextInt(3) == 0)) {
            return;
        }
        int age = state.getValue(AGE);
        if (age < 7) {
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
        } else {
            Direction side = SIDES[random.nextInt(SIDES.length)];
            BlockPos spot = pos.relative(side);
            BlockState soil = level.getBlockState(spot.below());
            // Unlike Minecraft, where the ripe stem turns into an attached stem facing its new
            // fruit, this stem stays as it is after setting the fruit.
            if (level.getBlockState(spot).isAir() && (soil.is(Blocks.FARMLAND) || soil.is(Blocks.DIRT) || soil.is(Blocks.GRASS_BLOCK))) {
                level.setBlockAndUpdate(spot, fruit.defaultBlockState());
            }
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return state.getValue(AGE) < 7;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // When the age reaches 7, Minecraft also runs a random tick at once so the fruit may
        // appear, but this stub only sets the age.
        level.setBlock(pos, state.setValue(AGE, Math.min(7, state.getValue(AGE) + 2 + random.nextInt(4))), Block.UPDATE_CLIENTS);
    }
}
