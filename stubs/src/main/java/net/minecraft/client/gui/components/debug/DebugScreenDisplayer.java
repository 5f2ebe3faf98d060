package net.minecraft.client.gui.components.debug;

/** Stand-in for Minecraft's DebugScreenDisplayer: takes the lines a debug entry shows. */
public interface DebugScreenDisplayer {
    void addLine(String line);
}
