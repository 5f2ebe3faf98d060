/*
 * Drives a redstone output from the server-wide season by polling rather than reacting to events.
 * Placing the block starts a scheduled-tick loop: each tick re-reads the season, stores 15 or 0 in
 * POWER, and schedules the next check. getSignal only reports the stored POWER. Right-clicking
 * changes the watched SEASON and re-runs the same power update at once, so the output never waits
 * for the next poll after reconfiguration.
 */
package com.brarora.horizon.block;

import com.brarora.core.command.CommandFeedback;
import com.brarora.core.season.Season;
import com.brarora.core.world.GenesisTimeApi;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A redstone signal source that outputs 15 when the {@linkplain GenesisTimeApi#getSeason current season}
 * is the season this block was told to watch and 0 otherwise.
 *
 * <p>The season is read for the whole server, not per position, so every sensor watching the same
 * season gives the same signal.
 */
public class SeasonSensorBlock extends Block {
    public static final MapCodec<SeasonSensorBlock> CODEC = simpleCodec(SeasonSensorBlock::new);

    public static final EnumProperty<Season> SEASON = EnumProperty.create("season", Season.class);
    public static final IntegerProperty POWER = BlockStateProperties.POWER;

    /** Ticks between season checks. */
    private static final int CHECK_INTERVAL = 20;

    private static final VoxelShape SHAPE = column(16, 0, 6);

    public SeasonSensorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(SEASON, Season.SPRING)
                .setValue(POWER, 0));
    }

    @Override
    protected MapCodec<SeasonSensorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SEASON, POWER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    // Occlude light only by the low shape, not as a full block.
    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        return true;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The same value goes out on every side, so a sensor powers wires and components in any
        // direction.
        return state.getValue(POWER);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The tick loop starts only on a real placement. Power changes rewrite this block through
        // setBlock, which calls onPlace again with an old state of this block; without the check,
        // each change would start another loop.
        if (!level.isClientSide() && !oldState.is(this)) {
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Runs only on the server. The check repeats every CHECK_INTERVAL (20) ticks, so after a
        // season change the output can lag by up to 20 ticks.
        updatePower(state, level, pos);
        level.scheduleTick(pos, this, CHECK_INTERVAL);
    }

    /**
     * Right-click cycles the watched season, so configuring is one click with no menu to leave.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client reports success without changing anything; the server makes the change and
        // syncs it.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // The cycled state still has the old POWER, so the comparison inside updatePower is made
        // against the value that was just written.
        BlockState cycled = state.setValue(SEASON, state.getValue(SEASON).next());
        level.setBlock(pos, cycled, Block.UPDATE_ALL);
        updatePower(cycled, level, pos);

        // Pitch rises with the new season's position in the enum: ordinal 0 gives 0.6 and ordinal
        // 2 gives 0.8, so each choice is audible.
        float pitch = 0.6F + 0.1F * cycled.getValue(SEASON).ordinal();
        level.playSound(null, pos, SoundEvents.COMPARATOR_CLICK, SoundSource.BLOCKS, 0.4F, pitch);

        player.sendOverlayMessage(Component.translatable("block.genesis_horizon.season_sensor.watching",
                CommandFeedback.season(cycled.getValue(SEASON))));
        return InteractionResult.SUCCESS_SERVER;
    }

    private static void updatePower(BlockState state, Level level, BlockPos pos) {
        Season current = GenesisTimeApi.getSeason(level.getServer());
        // Reached only from server paths (tick and the server branch of useWithoutItem), where
        // getServer is available.
        int power = current == state.getValue(SEASON) ? 15 : 0;

        // Writing only on a change avoids a block update every 20 ticks; UPDATE_ALL is there so
        // neighbouring redstone sees the new signal.
        if (power != state.getValue(POWER)) {
            level.setBlock(pos, state.setValue(POWER, power), Block.UPDATE_ALL);
        }
    }
}
