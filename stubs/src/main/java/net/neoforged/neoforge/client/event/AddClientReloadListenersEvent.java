package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's AddClientReloadListenersEvent: collects the client resource reload listeners, in order. */
public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Reload listener " + id + " is already registered");
        }
    }

    /** What was added; the host runs each against the client resources. */
    public Map<Identifier, PreparableReloadListener> getListeners() {
        return listeners;
    }
}
