/*
 * On use, the server reads the temperature breakdown at the player's block position and sends one
 * grey chat line with the signed total and a freezing or above-freezing word. The client side only
 * reports success and reads nothing.
 */
package com.brarora.horizon.item;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.command.CommandFeedback;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The thermometer: the temperature where the player stands, and whether it is freezing, from the
 * {@link GenesisTemperature} breakdown.
 *
 * <p>It only reads; it never changes anything.
 */
public class ThermometerItem extends Item {

    private static final String KEY = "item.genesis_horizon.thermometer.";

    public ThermometerItem(Properties properties) {
        super(properties);
    }

    /** True when {@code stack} is a thermometer. */
    public static boolean is(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof ThermometerItem;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The reading and the message happen only on the server; the client returns success at
        // once.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockPos at = player.blockPosition();
        GenesisTemperature.Reading reading = GenesisTemperature.breakdown(level, at);

        player.sendSystemMessage(
            Component.translatable(KEY + "reading",
                    CommandFeedback.value(format(reading.total())),
                    Component.translatable(KEY + (reading.freezing() ? "freezing" : "above_freezing")))
                .withStyle(ChatFormatting.GRAY));

        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Locale.ROOT keeps a dot as the decimal mark, and %+.1f always signs and rounds to one place:
     * -3.46 gives "-3.5", 0 gives "+0.0", 21 gives "+21.0".
     */
    private static String format(float celsius) {
        return String.format(Locale.ROOT, "%+.1f", celsius);
    }
}
