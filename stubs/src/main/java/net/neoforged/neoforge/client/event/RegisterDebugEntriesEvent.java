package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.debug.DebugScreenEntry;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.gui.components.debug.DebugScreenProfile;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's RegisterDebugEntriesEvent: adds entries to the debug screen of Minecraft.getInstance(). */
public class RegisterDebugEntriesEvent extends Event implements IModBusEvent {
    private final DebugScreenOverlay overlay = Minecraft.getInstance().getDebugOverlay();

    public void register(Identifier id, DebugScreenEntry entry) {
        overlay.register(id, entry);
    }

    public void includeInProfile(Identifier id, DebugScreenProfile profile, DebugScreenEntryStatus status) {
        overlay.includeInProfile(id, profile, status);
    }
}
