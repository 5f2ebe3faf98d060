package com.brarora.horizon.block;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.registry.HorizonRegistries;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An icicle that hangs under a sturdy ceiling or under another icicle.
 *
 * <ol>
 *   <li><b>Random tick.</b> {@link #randomTick} grows or melts the icicle, gated by the icicle
 *       config switch.
 *   <li><b>Downward growth.</b> A full-length icicle can start a new tip in the air below it.
 *   <li><b>Spawning.</b> {@link #start} places a new tip under a suitable ceiling.
 *   <li><b>Temperature gates everything.</b> A {@link GenesisTemperature} reading &le; 0 grows,
 *       &gt; 0 melts.
 * </ol>
 *
 * <p>LENGTH runs from 1 (shortest) to 4 (a full block tall).
 */
public final class IcicleBlock extends Block {

    /**
     * The codec rebuilds the block from its properties alone; the block has no other fields to
     * save.
     */
    public static final MapCodec<IcicleBlock> CODEC = simpleCodec(IcicleBlock::new);

    public static final IntegerProperty LENGTH = IntegerProperty.create("length", 1, 4);
    /**
     * Must equal the upper bound of LENGTH and the number of entries in SHAPES, because grow()
     * stops at this value and getShape indexes by length - 1.
     */
    public static final int MAX_LENGTH = 4;

    /** Outline per length; index length-1. Purely visual at every length. */
    private static final VoxelShape[] SHAPES = {
            Block.box(6, 12, 6, 10, 16, 10),   // 1: dagger
            Block.box(6,  8, 6, 10, 16, 10),   // 2
            Block.box(6.5, 4, 6.5, 9.5, 16, 9.5), // 3
            Block.box(6.5, 0, 6.5, 9.5, 16, 9.5), // 4: full column
    };

    /**
     * Highest melt chance per random tick, reached at {@link #FULL_MELT_DEGREES}.
     */
    private static final float MELT_CHANCE = 0.3F;

    /**
     * Degrees above zero at which the full {@link #MELT_CHANCE} is reached. Anything warmer
     * melts it at the full {@link #MELT_CHANCE}.
     */
    private static final float FULL_MELT_DEGREES = 12F;

    public IcicleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every icicle starts as a length-1 tip, both here and when placed by start().
        registerDefaultState(stateDefinition.any().setValue(LENGTH, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LENGTH);
    }

    // -------------------------------------------------------------------------
    // Shape and survival
    // -------------------------------------------------------------------------

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // LENGTH 1..4 maps to indices 0..3, so SHAPES needs exactly MAX_LENGTH entries.
        return SHAPES[state.getValue(LENGTH) - 1];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Icicles never block movement
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        // Only the block directly above counts; side or floor support never keeps an icicle up.
        return canHangUnder(level, above);
    }

    /**
     * True when an icicle can hang under this position: it's another icicle, or a sturdy face
     * pointing down.
     */
    public static boolean canHangUnder(LevelReader level, BlockPos above) {
        BlockState ceiling = level.getBlockState(above);
        // An icicle of any length counts as a ceiling, even a short tip whose shape does not reach
        // the bottom of its block.
        return ceiling.getBlock() instanceof IcicleBlock
                || ceiling.isFaceSturdy(level, above, Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            LevelReader level,
            ScheduledTickAccess ticks,
            BlockPos pos,
            Direction directionToNeighbour,
            BlockPos neighbourPos,
            BlockState neighbourState,
            RandomSource random
    ) {
        // Losing support turns this icicle to air, which in turn updates the icicle below it, so a
        // hanging chain falls block by block.
        return state.canSurvive(level, pos) ? super.updateShape(state, level, ticks, pos, directionToNeighbour, neighbourPos, neighbourState, random) : Blocks.AIR.defaultBlockState();
    }

    // -------------------------------------------------------------------------
    // Growth and melting
    // -------------------------------------------------------------------------

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // With the switch off, icicles neither grow nor melt; existing ones stay as they are.
        if (!HorizonConfig.ICICLES.getAsBoolean()) {
            return;
        }

        float celsius = GenesisTemperature.at(level, pos);

        // Exactly 0 degrees counts as freezing, so it grows rather than melts.
        if (celsius <= 0F) {
            grow(state, level, pos, random);
        } else {
            melt(state, level, pos, random, celsius);
        }
    }

    private static void grow(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int length = state.getValue(LENGTH);

        if (length >= MAX_LENGTH) {
            // At max growth an icicle extends by spawning a new tip below.
            BlockPos below = pos.below();
            // The new tip needs both the block below and the one under that to be free, so a tip
            // is never placed directly on top of a block.
            if (random.nextFloat() < HorizonConfig.ICICLE_CHANCE.getAsDouble()
                    && level.getBlockState(below).isAir()
                    && level.isEmptyBlock(below.below())) {
                // The new tip keeps every other property of this state and is placed with full
                // neighbour updates, unlike the flag-2 writes elsewhere.
                level.setBlockAndUpdate(below, state.setValue(LENGTH, 1));
            }
            // A full-length icicle never grows in place; it only extends downward.
            return;
        }

        // Growth is one step per successful roll, so reaching length 4 from a new tip takes at
        // least three successful ticks.
        if (random.nextFloat() < HorizonConfig.ICICLE_CHANCE.getAsDouble()) {
            // Sent to clients without neighbour updates.
            level.setBlock(pos, state.setValue(LENGTH, length + 1), UPDATE_CLIENTS);
        }
    }

    /**
     * Melt chance is 0.3 * min(1, celsius / 12), for example 6 degrees gives 0.15 and 20 degrees
     * gives 0.3. The drip spawns at y + 1 - length * 0.25, which is the bottom of the shape: 0.75
     * for length 1 and 0 for length 4.
     */
    private static void melt(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, float celsius) {
        // Melt chance scales linearly from 0 at the freezing point to [MELT_CHANCE] at
        // [FULL_MELT_DEGREES] above it.
        float meltChance = MELT_CHANCE * Math.min(1F, celsius / FULL_MELT_DEGREES);

        // Drip water from the tip while melting.
        level.sendParticles(
                ParticleTypes.DRIPPING_WATER,
                pos.getX() + 0.5, pos.getY() + 1.0 - state.getValue(LENGTH) * 0.25, pos.getZ() + 0.5,
                1, 0, 0, 0, 0
        );

        // The drip is sent on every warm tick, even when this roll does not melt anything.
        if (random.nextFloat() >= meltChance) return;

        int length = state.getValue(LENGTH);

        // Melting shrinks the icicle one length step at a time; only a length-1 tip is removed.
        if (length > 1) {
            level.setBlock(pos, state.setValue(LENGTH, length - 1), UPDATE_CLIENTS);
        } else {
            // Tip melts away.
            level.removeBlock(pos, false);
            // Removing the tip updates neighbours, so any icicle hanging from it loses support
            // too. The pitch ranges from 1.4 to 1.7.
            level.playSound(null, pos, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.4F, 1.4F + random.nextFloat() * 0.3F);
        }
    }

    // -------------------------------------------------------------------------
    // Random spawn
    // -------------------------------------------------------------------------

    /**
     * Attempts to spawn a new icicle tip at {@code under} when a suitable ceiling is above.
     *
     * <p>Growth beyond this tip happens via {@link #randomTick}.
     */
    public static boolean start(LevelAccessor level, BlockPos under, RandomSource random) {
        // The chance roll comes first, so most calls return before reading any block state.
        if (random.nextFloat() >= HorizonConfig.ICICLE_CHANCE.getAsDouble()) return false;
        if (!level.getBlockState(under).isAir()) return false;
        if (!canHangUnder(level, under.above())) return false;

        // Placed with UPDATE_CLIENTS only, so neighbours get no update from the new tip.
        level.setBlock(under, HorizonRegistries.ICICLE.get().defaultBlockState(), UPDATE_CLIENTS);
        return true;
    }
}
