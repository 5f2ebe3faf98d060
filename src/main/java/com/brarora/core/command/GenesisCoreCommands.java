package com.brarora.core.command;

import static com.brarora.core.command.CommandFeedback.CORE;
import static com.brarora.core.command.CommandFeedback.value;

import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * The core's part of {@code /genesis}: {@code help}, which lists every line mods add with
 * {@link #addHelpLine}. Also the game-master gate the subcommands share.
 */
public final class GenesisCoreCommands {
    /** Usage to translation key, in the order added; adding a usage again replaces its line. */
    private static final Map<String, String> HELP = new LinkedHashMap<>();

    private GenesisCoreCommands() {}

    public static synchronized void addHelpLine(String usage, String translationKey) {
        HELP.put(usage, translationKey);
    }

    /** Limits {@code literal} to sources with the game-master permission level. */
    public static LiteralArgumentBuilder<CommandSourceStack> gameMaster(LiteralArgumentBuilder<CommandSourceStack> literal) {
        return literal.requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()));
    }

    /** The server's clock, or null after telling the source that there is none. */
    public static @Nullable GenesisTimeManager manager(CommandContext<CommandSourceStack> context) {
        GenesisTimeManager manager = GenesisTimeApi.getManager(context.getSource().getServer());
        if (manager == null) CORE.fail(context.getSource(), "time.unavailable");
        return manager;
    }

    /** Game-bus listener: adds the core's subcommands under {@code /genesis}. */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("genesis")
                .then(Commands.literal("help").executes(GenesisCoreCommands::help)));
    }

    private static int help(CommandContext<CommandSourceStack> context) {
        MutableComponent message = CORE.text("help.header").withStyle(ChatFormatting.GOLD);
        int lines;
        synchronized (GenesisCoreCommands.class) {
            HELP.forEach((usage, key) -> message.append("\n").append(value(usage)).append(" - ")
                    .append(Component.translatable(key).withStyle(ChatFormatting.GRAY)));
            lines = HELP.size();
        }
        context.getSource().sendSuccess(() -> message, false);
        return lines;
    }
}
