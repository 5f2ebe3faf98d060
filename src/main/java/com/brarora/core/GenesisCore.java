/*
 * Wires the Genesis clock into the mod and game event buses. The constructor registers the sync
 * payload on the mod bus, then game-bus listeners. On the server, start logs the date, each tick
 * advances the manager and rolls the profiler, each login sends the player a sync, and stopping
 * hands the server to GenesisTimeApi.stop. On the client, each tick advances the local copy of the
 * clock and logging out clears it. Every server listener first looks up the manager and skips its
 * work when the lookup returns null.
 */
package com.brarora.core;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.command.GenesisCoreCommands;
import com.brarora.core.environment.GenesisAttributeLayers;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.core.world.GenesisTimePayload;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

/**
 * Genesis Core: the calendar and clock, seasons, climate, weather and the schedule that Genesis
 * mods share. Each server's state lives with its world and is ticked by the server; clients get
 * a copy through {@link GenesisTimePayload}.
 */
@Mod("genesis_core")
public final class GenesisCore {
    /**
     * Namespace for the payload registrar; it matches the id in the Mod annotation.
     */
    private static final String MOD_ID = "genesis_core";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GenesisCore(final IEventBus modEventBus, final ModContainer modContainer) {
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, GenesisCore::registerPayloads);

        // The clock exists before any other listener of server start reads it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ServerStartedEvent.class, event -> {
            GenesisTimeManager manager = GenesisTimeApi.getManager(event.getServer());
            if (manager != null) LOGGER.info("Genesis clock at {}", manager.getTime().dateTime().formatDate());
        });
        // Lowest priority puts this stop after stopping listeners of any higher priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ServerStoppingEvent.class,
                event -> GenesisTimeApi.stop(event.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
            GenesisTimeManager manager = GenesisTimeApi.getManager(event.getServer());
            // The profiler still rolls on ticks where no manager exists for the server.
            if (manager != null) manager.tick();
            GenesisProfiler.roll(GenesisProfiler.Scope.SERVER);
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            // The player's level gives the server, so the lookup is the same as in the tick
            // listener.
            GenesisTimeManager manager = GenesisTimeApi.getManager(event.getEntity().level().getServer());
            // Only server-side players get a sync, sent at login so clients have a time before the
            // next update.
            if (manager != null && event.getEntity() instanceof ServerPlayer player) manager.sync(player);
        });
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, GenesisCoreCommands::register);
        NeoForge.EVENT_BUS.addListener(LevelEvent.Load.class, GenesisAttributeLayers::onLevelLoad);
        // Only advances the count since the last sync; ClientGenesisTime.tick does nothing before
        // the first payload.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> ClientGenesisTime.tick());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> ClientGenesisTime.clear());

        // Added at construction, so the core's own usage heads the help list ahead of lines other
        // mods add later.
        GenesisCoreCommands.addHelpLine("/genesis help", "commands.genesis_core.help.help");
        LOGGER.debug("Genesis: Core loaded");
    }

    private static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // Marked optional, so a side without this channel is not refused on connect; enqueueWork
        // moves accept off the network thread onto the client's main thread.
        event.registrar(MOD_ID).versioned("1").optional()
                .playToClient(GenesisTimePayload.TYPE, GenesisTimePayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> ClientGenesisTime.accept(payload)));
    }
}
