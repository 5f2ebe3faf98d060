package net.minecraft.client.gui.narration;

/** Stand-in for Minecraft's NarratableEntry: marks a widget the narrator can describe. */
public interface NarratableEntry {
}
