package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Stand-in for NeoForge's PacketDistributor: only what genesis_horizon and its core call. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload more : payloads) NetworkRegistry.sendToClient(player, more);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Reaches at most the one client set in NetworkRegistry, not every connected player.
        NetworkRegistry.sendToClient(null, payload);
        for (CustomPacketPayload more : payloads) NetworkRegistry.sendToClient(null, more);
    }
}
