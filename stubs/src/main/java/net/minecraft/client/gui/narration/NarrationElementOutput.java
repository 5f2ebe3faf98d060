package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's NarrationElementOutput: collects what the narrator would read. */
public interface NarrationElementOutput {
    void add(Component text);
}
