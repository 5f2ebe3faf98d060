package net.minecraft.client.gui.components.debug;

/** Stand-in for Minecraft's DebugScreenEntryStatus: when a debug entry shows. */
public enum DebugScreenEntryStatus {
    ALWAYS_ON, IN_OVERLAY, NEVER
}
