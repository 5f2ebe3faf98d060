package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for NeoForge's ServerStartedEvent: posted on the game bus by the server. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
