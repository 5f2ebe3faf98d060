package com.brarora.horizon.client.gui.settings;

import com.brarora.core.command.GenesisCoreCommands;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * {@code /genesis visuals} — opens the Visual Settings screen from chat.
 *
 * <p>The command only arms a one-shot flag; the next client tick opens the
 * screen.
 */
public final class VisualSettingsCommand {

    /** Opened next client tick; cleared once it fires. */
    private static boolean pending;

    private VisualSettingsCommand() {}

    /** Subscribes the client listeners on the game bus. */
    public static void register(IEventBus gameEventBus) {
        GenesisCoreCommands.addHelpLine("/genesis visuals", "commands.genesis_horizon.help.visuals");

        // The command is registered on the client command dispatcher under the shared "genesis"
        // literal.
        gameEventBus.addListener(RegisterClientCommandsEvent.class, event ->
                event.getDispatcher().register(Commands.literal("genesis")
                        .then(Commands.literal("visuals").executes(VisualSettingsCommand::open))));

        // The screen opens only from this tick handler, never inside the command itself.
        gameEventBus.addListener(ClientTickEvent.Post.class, event -> {
            if (!pending) {
                return;
            }
            // The flag is cleared before the screen check, so a request made while another screen
            // is open is dropped, not retried.
            pending = false;
            Minecraft minecraft = Minecraft.getInstance();
            // Only opens when no other screen is showing.
            if (minecraft.screen == null) {
                minecraft.setScreen(new VisualSettingsScreen(null));
            }
        });
    }

    private static int open(CommandContext<CommandSourceStack> ctx) {
        pending = true;
        // Reports success to Brigadier even though the screen has not opened yet.
        return 1;
    }
}
