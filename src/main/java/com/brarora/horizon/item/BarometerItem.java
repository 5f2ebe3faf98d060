package com.brarora.horizon.item;

import com.brarora.core.command.CommandFeedback;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.weather.NaturalCalendar;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The barometer: a glance at the near future, from the state of the glass to the nearest dated
 * events.
 *
 * <p>It reads the state of the glass ({@link com.brarora.core.weather.GenesisWeather#dryDays})
 * and the next few dated events ({@link NaturalCalendar#upcoming}).
 */
public class BarometerItem extends Item {

    private static final String KEY = "item.genesis_horizon.barometer.";
    /** How many events the glance lists at most. */
    private static final int LISTED = 3;
    /** Dry days from which the glass reads fair. */
    private static final float SETTLED_DAYS = 3.0F;

    public BarometerItem(Properties properties) {
        super(properties);
    }

    /** True when {@code stack} is a barometer. */
    public static boolean is(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BarometerItem;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only reports success; the reading and all messages come from the server
        // branch, so the player gets them once.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        MinecraftServer server = level.getServer();
        // Without a server or a Genesis time there is nothing to read. The player is told in the
        // action bar, and the use still counts as handled on the server.
        if (server == null || GenesisTimeApi.getTime(server) == null) {
            player.sendOverlayMessage(
                Component.translatable(KEY + "unavailable").withStyle(ChatFormatting.GRAY));
            return InteractionResult.SUCCESS_SERVER;
        }

        player.sendSystemMessage(
            Component.translatable(KEY + "glass", Component.translatable(glassKey(level))
                    .withStyle(ChatFormatting.WHITE))
                .withStyle(ChatFormatting.GRAY));

        // At most LISTED (3) events are listed. An empty list gets its own "nothing dated" line
        // and ends the glance.
        List<NaturalCalendar.Forecast> upcoming = NaturalCalendar.upcoming(server, LISTED);
        if (upcoming.isEmpty()) {
            player.sendSystemMessage(Component.translatable(KEY + "nothing_dated")
                .withStyle(ChatFormatting.DARK_GRAY));
            return InteractionResult.SUCCESS_SERVER;
        }
        for (NaturalCalendar.Forecast forecast : upcoming) {
            player.sendSystemMessage(Component.translatable(KEY + "entry",
                    Component.translatable(eventKey(forecast)).withStyle(ChatFormatting.WHITE),
                    CommandFeedback.value(when(forecast)))
                .withStyle(ChatFormatting.GRAY));
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /** The glass's reading as a translation key: in words, never a number. */
    private static String glassKey(Level level) {
        // Order matters: thunder is checked before rain, so a storm reads stormy rather than rain
        // when both hold. Dry days are consulted only when neither holds.
        if (level.isThundering()) {
            return KEY + "stormy";
        }
        if (level.isRaining()) {
            return KEY + "rain";
        }
        float dry = GenesisWeather.dryDays(level);
        // Thresholds run downward. 12 or more dry days reads very dry, 3 to under 12 reads fair,
        // and under 3 reads change; for example, 2.5 days reads change.
        if (dry >= 12.0F) {
            return KEY + "very_dry";
        }
        if (dry >= SETTLED_DAYS) {
            return KEY + "fair";
        }
        return KEY + "change";
    }

    /** {@code genesis_horizon:spring_planting} -> {@code event.genesis_horizon.spring_planting}. */
    private static String eventKey(NaturalCalendar.Forecast forecast) {
        return "event." + forecast.type().getNamespace() + "." + forecast.type().getPath();
    }

    private static Component when(NaturalCalendar.Forecast forecast) {
        long days = forecast.inDays();
        // Zero or negative days reads today, and 1 reads tomorrow. Anything else is a plain count,
        // so 5 gives in_days with 5.
        if (days <= 0) return Component.translatable(KEY + "today");
        if (days == 1) return Component.translatable(KEY + "tomorrow");
        // Always counted in days.
        return Component.translatable(KEY + "in_days", days);
    }
}
