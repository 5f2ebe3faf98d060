package com.brarora.horizon.farming;

import com.brarora.horizon.config.HorizonConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.BonemealEvent;
import net.neoforged.neoforge.event.level.BlockGrowFeatureEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

import org.jspecify.annotations.Nullable;

/**
 * Applies the crop evaluation to growth: crop ticks, sapling growth and bone meal.
 *
 * <p>{@link CropGrowEvent.Pre} hands over level and position and lets a listener deny or
 * force growth, so no mixin or block subclass is needed.
 */
public final class SeasonalFarming {

    /**
     * Goes on the game event bus, unlike CropClimate.register.
     */
    public void register(IEventBus gameEventBus) {
        gameEventBus.addListener(CropGrowEvent.Pre.class, this::onCropGrow);
        gameEventBus.addListener(BlockGrowFeatureEvent.class, this::onTreeGrow);
        gameEventBus.addListener(BonemealEvent.class, this::onBonemeal);
    }

    private void onCropGrow(CropGrowEvent.Pre event) {
        // Only server ticks in enabled dimensions are touched; everything else grows as vanilla.
        if (!(event.getLevel() instanceof ServerLevel level) || !CropFertility.appliesIn(level)) return;

        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        CropFertility.Result crop = evaluate(level, pos, state);
        if (crop == null) return;

        RandomSource random = level.getRandom();

        // Frost kills a tender crop by chance on each tick rather than outright.
        if (crop.frost() && HorizonConfig.FROST_DAMAGE.getAsBoolean()
                && canPerish(state) && random.nextFloat() < HorizonConfig.FROST_KILL_CHANCE.getAsDouble()) {
            perish(level, pos);
            // Denied after the destroy so the event does not grow the removed block.
            event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
            return;
        }

        float growth = crop.growth();

        if (crop.dormant()) {
            var behaviour = HorizonConfig.OUT_OF_SEASON.get();
            if (behaviour == HorizonConfig.OutOfSeason.WITHER
                    && canPerish(state)
                    && random.nextFloat() < HorizonConfig.WITHER_CHANCE.getAsDouble()) {
                perish(level, pos);
                event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
                return;
            }
            // A failed wither roll, or any behaviour other than SLOW, leaves growth at zero.
            growth = behaviour == HorizonConfig.OutOfSeason.SLOW
                    ? (float) HorizonConfig.SLOW_GROWTH.getAsDouble() : 0f;
        }

        // Below full growth, deny ticks in proportion; above it, now and then force growth.
        if (growth < 1f) {
            // Growth 0.4 denies about 60% of ticks. Growth 0 denies every tick, since nextFloat is
            // never below 0.
            if (random.nextFloat() >= growth) event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
        } else if (random.nextFloat() < (growth - 1f) * VANILLA_GROWTH_CHANCE) {
            event.setResult(CropGrowEvent.Pre.Result.GROW);
        }
    }

    /**
     * Sapling and crop feature growth: cancelled with a chance that falls as the growth factor
     * does.
     */
    private void onTreeGrow(BlockGrowFeatureEvent event) {
        LevelAccessor accessor = event.getLevel();
        if (!(accessor instanceof ServerLevel level) || !CropFertility.appliesIn(level)) return;

        BlockState state = level.getBlockState(event.getPos());
        // Saplings pass this guard, but evaluate still returns null unless the data map lists
        // them.
        if (!(state.getBlock() instanceof SaplingBlock) && CropFertility.climateFor(state) == null) return;

        CropFertility.Result crop = evaluate(level, event.getPos(), state);
        if (crop == null) return;
        // Capped at 1, so a shelter bonus cannot save a failed roll. Growth 0.3 cancels about 70%
        // of attempts.
        if (event.getRandom().nextFloat() >= Math.min(1f, crop.growth())) event.setCanceled(true);
    }

    private void onBonemeal(BonemealEvent event) {
        Level level = event.getLevel();
        // There is no server check here, so client and server cancel bone meal alike.
        if (!event.isValidBonemealTarget() || !HorizonConfig.BLOCK_BONE_MEAL.getAsBoolean()
                || !CropFertility.appliesIn(level)) return;

        CropFertility.Result crop = evaluate(level, event.getPos(), event.getState());
        // Only dormant crops refuse bone meal; slow but growing ones still take it.
        if (crop == null || !crop.dormant()) return;

        event.setCanceled(true);

        Player player = event.getPlayer();
        // The message needs a player and is sent only from the server.
        if (player != null && !level.isClientSide()) {
            player.sendOverlayMessage(Component
                    .translatable("message.genesis_horizon.crop.cannot_grow",
                            Component.translatable(FarmingText.limitKey(crop.limit())))
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    // --- shared guards ------------------------------------------------------------------------

    private static CropFertility.@Nullable Result evaluate(Level level, BlockPos pos, BlockState state) {
        CropClimate climate = CropFertility.climateFor(state);
        return climate == null ? null : CropFertility.evaluate(level, pos, climate);
    }

    /**
     * Only crop and stem blocks can perish.
     */
    private static boolean canPerish(BlockState state) {
        return state.getBlock() instanceof CropBlock || state.getBlock() instanceof StemBlock;
    }

    /**
     * Destroys the crop without drops.
     */
    private static void perish(ServerLevel level, BlockPos pos) {
        // The false argument means the block is removed without drops.
        level.destroyBlock(pos, false);
    }

    /**
     * Scales how often a crop above full growth gets an extra forced growth.
     */
    private static final float VANILLA_GROWTH_CHANCE = 0.08f;
}
