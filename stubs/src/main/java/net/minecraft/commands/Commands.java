package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionCheck;

import org.slf4j.Logger;

/** Stand-in for Minecraft's Commands: builder shortcuts, the permission gate, and one dispatcher that runs typed lines. */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final PermissionCheck LEVEL_GAMEMASTERS = permissions -> permissions.level() >= 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a line (with or without its leading slash); errors go to the source as failures. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // Only the exception's message reaches the source. Minecraft also shows the command
            // text up to the error position.
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", line, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }
}
