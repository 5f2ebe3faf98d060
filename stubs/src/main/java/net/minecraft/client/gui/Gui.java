package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Stand-in for Minecraft's Gui: the in-game overlay, drawn as the registered layers in order, then the debug lines. */
public class Gui {
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    /** The layers, bottom first; RegisterGuiLayersEvent adds to it. */
    public Map<Identifier, GuiLayer> layers() {
        return layers;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        layers.values().forEach(layer -> layer.render(graphics, deltaTracker));
        Minecraft minecraft = Minecraft.getInstance();
        int y = 2;
        for (String line : minecraft.getDebugOverlay().lines()) {
            graphics.text(minecraft.font, line, 2, y, 0xFFE0E0E0);
            y += minecraft.font.lineHeight;
        }
    }
}
