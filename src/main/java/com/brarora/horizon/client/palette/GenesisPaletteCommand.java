/*
 * Registers "/genesis palette" as a client command that loads the palette's working table and then
 * raises a flag. A post-tick listener consumes that flag and opens the palette screen on a later
 * tick, and only when no other screen is showing.
 */
package com.brarora.horizon.client.palette;

import com.brarora.core.command.GenesisCoreCommands;
import com.brarora.horizon.client.gui.GenesisPaletteScreen;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * {@code /genesis palette}: open the colour-correction authoring tool.
 */
public final class GenesisPaletteCommand {

    /**
     * Set by the command, read and cleared by the tick listener; the only link between the two.
     */
    private static boolean pending;

    private GenesisPaletteCommand() {
    }

    public static void register(IEventBus gameEventBus) {
        GenesisCoreCommands.addHelpLine("/genesis palette", "commands.genesis_horizon.help.palette");

        gameEventBus.addListener(RegisterClientCommandsEvent.class, event ->
                event.getDispatcher().register(Commands.literal("genesis")
                        .then(Commands.literal("palette").executes(GenesisPaletteCommand::open))));

        gameEventBus.addListener(ClientTickEvent.Post.class, event -> {
            if (!pending) {
                return;
            }
            // Cleared before the screen check, so a request made while another screen is open is
            // dropped, not retried.
            pending = false;
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen == null) {
                // Opened on a later tick, once no other screen is showing.
                minecraft.setScreen(new GenesisPaletteScreen(null));
            }
        });
    }

    /**
     * Returns 1 on success and 0, with a failure message, when there is no world or no sky
     * profiles are loaded.
     */
    private static int open(CommandContext<CommandSourceStack> context) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            context.getSource().sendFailure(
                    Component.translatable("commands.genesis_horizon.palette.unavailable"));
            return 0;
        }
        // Loads the working table now, so the screen opens on data that is already prepared.
        if (!GenesisPalette.open(minecraft.level.registryAccess())) {
            // No sky profiles are loaded.
            context.getSource().sendFailure(
                    Component.translatable("commands.genesis_horizon.palette.empty"));
            return 0;
        }
        pending = true;
        return 1;
    }
}
