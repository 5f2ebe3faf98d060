package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Stand-in for Minecraft's Renderable: something a screen draws each frame. */
public interface Renderable {
    void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
}
