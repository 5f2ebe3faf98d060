package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Stand-in for NeoForge's RegisterGuiLayersEvent: adds layers to the in-game overlay of Minecraft.getInstance().gui. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, GuiLayer> layers = Minecraft.getInstance().gui.layers();

    /** Adds a layer on top of every layer registered so far. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        if (layers.containsKey(id)) {
            throw new IllegalStateException("GUI layer " + id + " is already registered");
        }
        layers.put(id, layer);
    }
}
