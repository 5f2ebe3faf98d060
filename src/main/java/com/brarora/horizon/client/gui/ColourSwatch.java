package com.brarora.horizon.client.gui;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * A square widget that shows a colour and runs an action when clicked, with an eased
 * glow on hover.
 *
 * <p>{@code open} takes no arguments; the caller captures whatever it needs.
 */
public final class ColourSwatch extends AbstractWidget {

    private final IntSupplier colour;
    /** Runs on click; opens whatever picks this colour. */
    private final Runnable open;
    /** Hover highlight, eased towards its target each frame. */
    private float glow;
    private long lastMillis;

    /**
     * @param colour current RGB, re-read every frame
     * @param open   what a click does
     */
    public ColourSwatch(int x, int y, int size, Component label,
                        IntSupplier colour, Runnable open) {
        super(x, y, size, size, label);
        this.colour = colour;
        this.open = open;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        // A disabled swatch never glows, even when hovered.
        boolean lit = isHoveredOrFocused() && active;
        // ease works from the previous frame's time, so lastMillis must be updated only after this
        // call.
        glow = GenesisTheme.ease(glow, lit ? 1f : 0f, lastMillis, 14f);
        lastMillis = Util.getMillis();

        // A soft halo around the swatch while it is hovered or focused.
        if (glow > 0.01f) {
            // The halo fades in with glow, reaching alpha 112 at full hover.
            GenesisTheme.rounded(graphics, x - 1, y - 1, width + 2, height + 2,
                    GenesisTheme.wash(0xFFE0C070, Math.round(112 * glow)));
        }

        // Black rim, the colour inside it, then an outline that follows the glow.
        GenesisTheme.rounded(graphics, x, y, width, height, 0xFF000000);
        // Full alpha is forced, so the supplier only needs to give RGB.
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF000000 | colour.getAsInt());
        GenesisTheme.roundedOutline(graphics, x, y, width, height,
                GenesisTheme.mix(0x60FFFFFF, 0xFFE0C070, glow));

        // The cursor shows whether the swatch can be clicked.
        if (isHovered()) {
            graphics.requestCursor(active ? CursorTypes.POINTING_HAND : CursorTypes.NOT_ALLOWED);
        }
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubleClick) {
        open.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        defaultButtonNarrationText(narration);
    }
}
