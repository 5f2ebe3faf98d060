package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ClientPlayerNetworkEvent: the client player joining or leaving a world, on the game bus. */
public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
