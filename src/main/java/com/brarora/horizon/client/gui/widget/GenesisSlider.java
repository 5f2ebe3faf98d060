package com.brarora.horizon.client.gui.widget;

import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.GenesisTheme;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * An {@link AbstractSliderButton} over a raw range with an optional step, drawn by the theme
 * instead of vanilla's sprites.
 *
 * Drag and key handling are inherited; values are committed only when an adjustment ends.
 */
public class GenesisSlider extends AbstractSliderButton {
    private final double min;
    private final double max;
    private final double step;
    private final DoubleFunction<Component> label;
    /**
     * Fired when an adjustment ends, not while it is happening, so a dragged slider does not run
     * the callback on every step.
     */
    private final DoubleConsumer commit;
    /** The raw value last committed, so one adjustment is one callback. */
    private double committed;

    public GenesisSlider(int x, int y, int width, int height, double min, double max, double step,
            double value, DoubleFunction<Component> label, DoubleConsumer commit) {
        // The value passed up is overwritten by setRaw below, which needs min, max and step
        // assigned first.
        super(x, y, width, height, Component.empty(), 0.0D);
        this.min = min;
        this.max = max;
        this.step = step;
        this.label = label;
        this.commit = commit;
        this.setRaw(value);
        this.committed = this.raw();
    }

    /** The value in raw space, after its step has been applied. */
    public double raw() {
        // Worked example: min 0, max 20, step 0.5 and value 0.37 give 7.4, which rounds to 15
        // steps, giving 7.5.
        double raw = this.min + this.value * (this.max - this.min);
        if (this.step > 0.0D) {
            raw = Math.round(raw / this.step) * this.step;
        }
        // Rounding can overshoot an end. With max 1 and step 0.4, value 1 rounds to 1.2 and is
        // clamped back to 1.
        return Mth.clamp(raw, this.min, this.max);
    }

    public void setRaw(double raw) {
        // A range of zero or negative width would divide by zero or invert, so the value is pinned
        // to the start.
        this.value = this.max > this.min
                ? Mth.clamp((raw - this.min) / (this.max - this.min), 0.0D, 1.0D)
                : 0.0D;
        // Setting the value from code counts as committed, so it never fires the commit callback.
        this.committed = this.raw();
        this.updateMessage();
    }

    public boolean isAdjusting() {
        // A focused slider counts as adjusting even when no drag is in progress.
        return this.dragging || this.isFocused();
    }

    @Override
    protected void updateMessage() {
        this.setMessage(GenesisFont.apply(this.label.apply(this.raw()).copy()));
    }

    @Override
    protected void applyValue() {
        // Deliberately quiet: values are committed on release or key nudge instead.
    }

    @Override
    public void onRelease(MouseButtonEvent event) {
        super.onRelease(event);
        this.commitIfChanged();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        boolean handled = super.keyPressed(event);
        // Only left and right nudges commit; other keys the superclass handles do not.
        if (handled && (event.isLeft() || event.isRight())) {
            this.commitIfChanged();
        }
        return handled;
    }

    private void commitIfChanged() {
        double raw = this.raw();
        // A drag that ends on the same stepped value fires nothing.
        if (raw != this.committed) {
            this.committed = raw;
            this.commit.accept(raw);
        }
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.getX();
        int y = this.getY();
        boolean lit = this.isHoveredOrFocused() && this.active;

        // Track: a recessed bar with the filled portion up to the handle.
        graphics.fill(x, y, x + this.width, y + this.height, 0xD8101419);
        // Fill spans the interior inside the 1-pixel outline, e.g. width 100 at value 0.5 gives
        // 49.
        int fill = Mth.floor(this.value * (this.width - 2));
        if (fill > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + fill, y + this.height - 1, 0x33E0C070);
        }
        GenesisTheme.outline(graphics, x, y, this.width, this.height, lit ? 0xFFE0C070 : 0x40FFFFFF);

        // Handle: a single bright mark, legible at every value including the ends.
        int handleX = x + 1 + Mth.clamp(fill, 0, this.width - 4);
        graphics.fill(handleX, y + 1, handleX + 2, y + this.height - 1, 0xFFE0C070);

        graphics.centeredText(GenesisFont.font(), this.getMessage(), x + this.width / 2,
                GenesisFont.centreLine(y, this.height),
                this.active ? 0xFFECEFF4 : 0xFF8C95A3);
        this.handleCursor(graphics);
    }

    @Override
    protected void handleCursor(GuiGraphicsExtractor graphics) {
        if (this.isHovered()) {
            // A horizontal resize cursor signals that the slider is dragged sideways.
            graphics.requestCursor(this.active ? CursorTypes.RESIZE_EW : CursorTypes.NOT_ALLOWED);
        }
    }
}
