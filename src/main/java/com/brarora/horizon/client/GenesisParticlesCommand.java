/*
 * Client-side commands for inspecting weather particles. register adds help lines and two game-bus
 * listeners: one builds the /genesis particles command tree, the other runs after each client
 * tick. The edit subcommand sets the shared pending flag, and the tick listener then opens the
 * editor screen. The bare command reads per-group outcome counts from the spawn economy and live
 * counts from the particle census, then sends one chat line per group plus a breakdown of
 * refusals.
 */
package com.brarora.horizon.client;

import com.brarora.core.command.GenesisCoreCommands;
import com.brarora.horizon.client.atmosphere.AtmosphereController;
import com.brarora.horizon.client.atmosphere.ParticleCensus;
import com.brarora.horizon.client.atmosphere.SpawnEconomy;
import com.brarora.horizon.client.atmosphere.WeatherParticlePatches;
import com.brarora.horizon.client.particle.ParticleEditor;
import com.brarora.horizon.client.particle.ParticleEditorScreen;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * {@code /genesis particles} &mdash; reports what particle groups exist, what is alive right now,
 * and whether anything was dropped &mdash; and by which gate.
 *
 * <p>Registered as a client command, like {@code /genesis particles edit}, because particles exist
 * only on the client.
 */
public final class GenesisParticlesCommand {
    /**
     * Set by openEditor and cleared by the tick listener; it carries the open request out of
     * command execution into the next tick.
     */
    private static boolean pending;

    private GenesisParticlesCommand() {
    }

    public static void register(IEventBus gameEventBus) {
        GenesisCoreCommands.addHelpLine("/genesis particles",
                "commands.genesis_horizon.help.particles");
        GenesisCoreCommands.addHelpLine("/genesis particles edit",
                "commands.genesis_horizon.help.particles_edit");

        gameEventBus.addListener(RegisterClientCommandsEvent.class, GenesisParticlesCommand::onRegister);
        gameEventBus.addListener(ClientTickEvent.Post.class, event -> {
            if (!pending) {
                return;
            }
            // The flag is cleared before the screen check, so if another screen is showing at that
            // tick, the request is dropped and not retried.
            pending = false;
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen == null) {
                minecraft.setScreen(new ParticleEditorScreen(null));
            }
        });
    }

    private static void onRegister(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("genesis")
                .then(Commands.literal("particles")
                        .executes(GenesisParticlesCommand::queryParticles)
                        .then(Commands.literal("edit").executes(GenesisParticlesCommand::openEditor))));
    }

    /** Queues the editor screen for the next client tick, opened only if no other screen is showing. */
    private static int openEditor(CommandContext<CommandSourceStack> context) {
        Minecraft minecraft = Minecraft.getInstance();
        // Fails the same way when there is no level as when ParticleEditor.open returns false,
        // sending the no_definitions message in both cases.
        if (minecraft.level != null && ParticleEditor.open(minecraft.level.registryAccess())) {
            pending = true;
            return 1;
        }
        context.getSource().sendFailure(Component.translatable("commands.genesis_horizon.particles.no_definitions"));
        return 0;
    }

    private static int queryParticles(CommandContext<CommandSourceStack> context) {
        SpawnEconomy economy = AtmosphereController.economy();
        // A null economy means the atmosphere system is not running, and the command reports it as
        // unavailable.
        if (economy == null) {
            context.getSource().sendFailure(Component.translatable("commands.genesis_horizon.particles.unavailable"));
            return 0;
        }

        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("commands.genesis_horizon.particles.header")
                .withStyle(ChatFormatting.GRAY));

        if (WeatherParticlePatches.count() > 0) {
            lines.add(Component.translatable("commands.genesis_horizon.particles.patched",
                    WeatherParticlePatches.count()).withStyle(ChatFormatting.AQUA));
        }

        // Copying into a TreeSet lists groups in alphabetical order on every run, whatever order
        // economy.groups() returns.
        for (String group : new TreeSet<>(economy.groups())) {
            int[] counts = economy.counts(group);
            int live = ParticleCensus.live(group);
            int spawned = counts[SpawnEconomy.Outcome.SPAWNED.ordinal()];
            // counts is indexed by Outcome ordinal, and every slot other than SPAWNED counts as
            // refused. For example, SPAWNED 10, BUDGET 3 and CROWDED 2 give spawned 10 and refused
            // 5.
            int refused = 0;
            for (int i = 0; i < counts.length; i++) {
                if (i != SpawnEconomy.Outcome.SPAWNED.ordinal()) {
                    refused += counts[i];
                }
            }
            // Groups with nothing alive and nothing recorded are skipped to keep the report short.
            if (live == 0 && spawned == 0 && refused == 0) {
                continue;
            }

            lines.add(Component.translatable("commands.genesis_horizon.particles.style",
                    shortName(group), live, spawned,
                    Component.translatable("commands.genesis_horizon.particles."
                            + (economy.isWarm(group) ? "warm" : "cold")))
                    .withStyle(ChatFormatting.WHITE));

            if (refused > 0) {
                lines.add(Component.translatable("commands.genesis_horizon.particles.refused",
                        counts[SpawnEconomy.Outcome.BUDGET.ordinal()],
                        counts[SpawnEconomy.Outcome.CROWDED.ordinal()],
                        counts[SpawnEconomy.Outcome.SHELTERED.ordinal()],
                        counts[SpawnEconomy.Outcome.NO_GROUND.ordinal()],
                        counts[SpawnEconomy.Outcome.WRONG_PLACE.ordinal()])
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        for (Component line : lines) {
            context.getSource().sendSuccess(() -> line, false);
        }
        // The result is the number of lines sent, always at least 1 because the header is
        // included.
        return lines.size();
    }

    /** {@code genesis_horizon:ascending_campfire_smoke} &rarr; {@code ascending_campfire_smoke}. */
    private static String shortName(String group) {
        int colon = group.indexOf(':');
        // A group with no colon is returned whole; otherwise everything after the first colon is
        // kept.
        return colon < 0 ? group : group.substring(colon + 1);
    }
}
