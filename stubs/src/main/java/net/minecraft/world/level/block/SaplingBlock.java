package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockGrowFeatureEvent;

/** Stand-in for Minecraft's SaplingBlock: grows in two stages into a small tree of its log and leaves. */
public class SaplingBlock extends VegetationBlock implements BonemealableBlock {
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;
    private final Block log;
    private final Block leaves;

    public SaplingBlock(Block log, Block leaves, BlockBehaviour.Properties properties) {
        super(properties.randomTicks());
        this.log = log;
        this.leaves = leaves;
        registerDefaultState(stateDefinition.any().setValue(STAGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Minecraft also needs a light level of at least 9 above the sapling before this roll, but
        // this stub skips the light check.
        if (random.nextInt(7) == 0) {
            advanceTree(level, pos, state, random);
        }
    }

    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) {
            level.setBlock(pos, state.cycle(STAGE), Block.UPDATE_NONE);
            return;
        }
        if (NeoForge.EVENT_BUS.post(new BlockGrowFeatureEvent(level, random, pos)).isCanceled()) {
            return;
        }
        // Minecraft grows the tree through the sapling's tree grower and its features, but this
        // stub always builds the same fixed shape from the log and leaves it was given.
        int height = 4 + random.nextInt(3);
        for (int y = 1; y <= height + 1; y++) {
            if (!level.getBlockState(pos.above(y)).canBeReplaced()) {
                return;
            }
        }
        for (int dy = height - 2; dy <= height + 1; dy++) {
            int radius = dy > height - 1 ? 1 : 2;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos at = pos.offset(dx, dy, dz);
                    if (level.getBlockState(at).canBeReplaced()) {
                        level.setBlock(at, leaves.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        for (int y = 0; y < height; y++) {
            level.setBlock(pos.above(y), log.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return random.nextFloat() < 0.45F;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        advanceTree(level, pos, state, random);
    }
}
