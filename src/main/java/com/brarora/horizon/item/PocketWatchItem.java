package com.brarora.horizon.item;

import com.brarora.core.command.CommandFeedback;
import com.brarora.core.time.DayPhase;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.horizon.weather.NaturalCalendar;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The pocket watch: reads the Genesis clock and the phase of the day, and hints at the nearest
 * dated event when it is close.
 *
 * <p>It reads {@link GenesisTimeApi} alone.
 */
public class PocketWatchItem extends Item {

    private static final String KEY = "item.genesis_horizon.pocket_watch.";
    /** The stable id of the item. */
    public static final String ID = "pocket_watch";
    /** The hint reaches this many days ahead; further out the watch stays silent. */
    private static final long HINT_WITHIN_DAYS = 3;

    public PocketWatchItem(Properties properties) {
        super(properties);
    }

    /** True when {@code stack} is a pocket watch. */
    public static boolean is(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof PocketWatchItem;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // A null manager means there is no Genesis time to read. The player is told in the action
        // bar, and the use still counts as handled.
        GenesisTimeManager time = GenesisTimeApi.getManager(level.getServer());
        if (time == null) {
            player.sendOverlayMessage(
                Component.translatable(KEY + "unavailable").withStyle(ChatFormatting.GRAY));
            return InteractionResult.SUCCESS_SERVER;
        }

        GenesisTime now = time.getTime();
        // Unlike the calendar's clock, this one includes seconds.
        player.sendSystemMessage(
            Component.translatable(KEY + "reading",
                    CommandFeedback.value(now.dateTime().formatClockWithSeconds()),
                    Component.translatable(DayPhase.at(now).getTranslationKey()))
                .withStyle(ChatFormatting.GRAY));

        // Then the nearest dated event, if it is close.
        hint(player, NaturalCalendar.next(level.getServer()));
        return InteractionResult.SUCCESS_SERVER;
    }

    private static void hint(Player player, NaturalCalendar.@Nullable Forecast next) {
        // The watch stays silent with no event or one more than 3 days out. An event exactly 3
        // days away is still hinted, and 0 or fewer days passes.
        if (next == null || next.inDays() > HINT_WITHIN_DAYS) return;
        player.sendSystemMessage(Component.translatable(KEY + "coming",
                Component.translatable("event." + next.type().getNamespace() + "."
                    + next.type().getPath()).withStyle(ChatFormatting.WHITE),
                CommandFeedback.value(String.valueOf(next.inDays())))
            .withStyle(ChatFormatting.DARK_GRAY));
    }
}
