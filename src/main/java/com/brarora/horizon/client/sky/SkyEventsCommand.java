/*
 * Adds help lines to the shared /genesis list at once, then registers a listener that builds the
 * client-side /genesis sky tree whenever client commands are registered. The comet and
 * meteor-start actions each have two routes, a direct one and one under event, that call the same
 * handlers. Each handler starts or stops a demo on CometSky or MeteorSky and answers with
 * translatable feedback.
 */
package com.brarora.horizon.client.sky;

import com.brarora.core.command.GenesisCoreCommands;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Client commands for the sky events, registered onto the {@code /genesis}
 * tree with one help line per subcommand. {@code /genesis sky event ...}
 * reaches the same actions as the direct {@code /genesis sky ...} forms.
 */
public final class SkyEventsCommand {
	private SkyEventsCommand() {
	}

	public static void register(IEventBus gameEventBus) {
		GenesisCoreCommands.addHelpLine("/genesis sky comet", "commands.genesis_horizon.help.sky_comet");
		GenesisCoreCommands.addHelpLine("/genesis sky meteor <start|stop>", "commands.genesis_horizon.help.sky_meteor");
		GenesisCoreCommands.addHelpLine(
				"/genesis sky event <meteor_shower|comet>",
				"commands.genesis_horizon.help.sky_event"
		);

		// Brigadier merges literal nodes with the same name, so this genesis branch joins any
		// other genesis subcommands instead of replacing them.
		gameEventBus.addListener(RegisterClientCommandsEvent.class, event -> event.getDispatcher().register(
				Commands.literal("genesis")
						.then(Commands.literal("sky")
								.then(Commands.literal("comet").executes(SkyEventsCommand::comet))
								.then(Commands.literal("meteor")
										.then(Commands.literal("start").executes(SkyEventsCommand::meteorStart))
										.then(Commands.literal("stop").executes(SkyEventsCommand::meteorStop)))
								.then(Commands.literal("event")
										.then(Commands.literal("meteor_shower").executes(SkyEventsCommand::meteorStart))
										.then(Commands.literal("comet").executes(SkyEventsCommand::comet))))
		));
	}

	private static int comet(CommandContext<CommandSourceStack> context) {
		CometSky.demonstrate();
		// The false flag keeps the feedback to the command source rather than broadcasting it to
		// operators.
		context.getSource().sendSuccess(() -> Component.translatable("commands.genesis_horizon.sky.comet"), false);
		return 1;
	}

	private static int meteorStart(CommandContext<CommandSourceStack> context) {
		MeteorSky.startDemo();
		context.getSource().sendSuccess(() -> Component.translatable("commands.genesis_horizon.sky.meteor.start"), false);
		return 1;
	}

	private static int meteorStop(CommandContext<CommandSourceStack> context) {
		// The state is read before stopping, so the reply and the result code show whether a demo
		// was actually running. A result of 0 marks a stop with nothing to stop.
		boolean was = MeteorSky.demoActive();
		MeteorSky.stopDemo();
		context.getSource().sendSuccess(
				() -> Component.translatable(was ? "commands.genesis_horizon.sky.meteor.stop" : "commands.genesis_horizon.sky.meteor.none"),
				false
		);
		return was ? 1 : 0;
	}
}
