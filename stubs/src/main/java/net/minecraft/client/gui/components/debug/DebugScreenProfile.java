package net.minecraft.client.gui.components.debug;

/** Stand-in for Minecraft's DebugScreenProfile: a named set of debug entries. */
public enum DebugScreenProfile {
    DEFAULT
}
