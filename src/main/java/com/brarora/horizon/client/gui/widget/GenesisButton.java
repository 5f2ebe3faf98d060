package com.brarora.horizon.client.gui.widget;

import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.GenesisTheme;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A button the theme draws itself with flat fills and an outline, rather than reusing vanilla's
 * sprite-based {@link net.minecraft.client.gui.components.Button}.
 */
public class GenesisButton extends AbstractWidget {
    /**
     * Run on every click the widget receives.
     */
    private final Runnable action;
    /** Render as held down — for a toggle in its on-state. */
    private boolean held;

    public GenesisButton(int x, int y, int width, int height, Component message, Runnable action) {
        // The label is styled on a copy, so the caller's component stays as it was passed.
        super(x, y, width, height, GenesisFont.apply(message.copy()));
        this.action = action;
    }

    /** Builder for a pressed look on toggles. */
    public GenesisButton held(boolean held) {
        // Changes only how the button is drawn, not what a click does; it returns this so it can
        // be chained.
        this.held = held;
        return this;
    }

    public boolean isHeld() {
        return this.held;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.getX();
        int y = this.getY();
        // Only an active button can be lit. Inactive takes priority over held, and held over lit.
        boolean lit = this.isHoveredOrFocused() && this.active;
        // Inactive, held, lit and idle buttons each get their own fill; held or lit ones a warm edge and label.
        int fill = !this.active ? 0x60101419
                : this.held ? 0x33E0C070
                : lit ? 0xE81A2129 : 0xD8101419;
        int edge = !this.active ? 0x40FFFFFF
                : this.held || lit ? 0xFFE0C070 : 0x40FFFFFF;
        graphics.fill(x, y, x + this.width, y + this.height, fill);
        GenesisTheme.outline(graphics, x, y, this.width, this.height, edge);
        int ink = !this.active ? 0xFF8C95A3 : this.held || lit ? 0xFFE0C070 : 0xFFECEFF4;
        graphics.centeredText(GenesisFont.font(), this.getMessage(), x + this.width / 2,
                GenesisFont.centreLine(y, this.height), ink);
        // The cursor is requested while drawing, so it follows hover frame by frame.
        this.handleCursor(graphics);
    }

    @Override
    protected void handleCursor(GuiGraphicsExtractor graphics) {
        if (this.isHovered()) {
            // A hovered inactive button shows the not-allowed cursor instead of the pointer.
            graphics.requestCursor(this.active ? CursorTypes.POINTING_HAND : CursorTypes.NOT_ALLOWED);
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        this.action.run();
    }

    @Override
    public void setMessage(Component message) {
        // Later labels are styled the same way as the one given to the constructor.
        super.setMessage(GenesisFont.apply(message.copy()));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
