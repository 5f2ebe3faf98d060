/*
 * A slider that maps its 0 to 1 position onto a float range, snaps readings to step and shows them
 * as "label: value" with a decimal count taken from step. Each applied position sends the snapped
 * value to the callback. It draws its own groove, fill, frame and handle, and asks for a resize
 * cursor when hovered and active, or a not-allowed cursor when inactive.
 */
package com.brarora.horizon.client.gui;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A horizontal slider over a float range, the fine-adjustment control of the palette.
 *
 * Snaps to {@code step}, so the shown value stays readable.
 */
public final class PaletteSlider extends AbstractSliderButton {

    private final Component label;
    private final float minimum;
    private final float maximum;
    private final float step;
    private final int decimals;
    private final Consumer<Float> onChange;

    public PaletteSlider(
        final int x,
        final int y,
        final int width,
        final int height,
        final Component label,
        final float value,
        final float minimum,
        final float maximum,
        final float step,
        final Consumer<Float> onChange
    ) {
        // An empty or reversed range starts at position 0 rather than dividing by zero or a
        // negative span; value 5 in 0 to 10 starts at 0.5.
        super(x, y, width, height, Component.empty(),
            maximum <= minimum ? 0.0D : (double) (value - minimum) / (maximum - minimum));

        this.label = label;
        this.minimum = minimum;
        this.maximum = maximum;
        this.step = step;
        // A step of 2 shows no decimals, 0.5 shows one, and 0.05 shows two.
        this.decimals = step >= 1.0F ? 0 : step >= 0.1F ? 1 : 2;
        this.onChange = onChange;

        // The superclass was given an empty message, so the text is set here before the first
        // move.
        this.updateMessage();
    }

    public float current() {
        // With range 0 to 10 and position 0.37, raw is 3.7.
        final float raw = (float) (this.minimum + (this.maximum - this.minimum) * this.value);

        if (this.step <= 0.0F) {
            return raw;
        }

        // With step 0.5, 3.7 / 0.5 = 7.4 rounds to 7, giving 3.5. A step of zero or less returns
        // raw unsnapped.
        return Math.round(raw / this.step) * this.step;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(GenesisFont.literal(this.label.getString() + ": "
            + String.format(Locale.ROOT, "%." + this.decimals + "f", this.current())));
    }

    @Override
    protected void applyValue() {
        this.onChange.accept(this.current());
    }

    /**
     * Drawn by hand rather than with the stock slider look.
     */
    @Override
    public void extractWidgetRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        final int left = this.getX();
        final int top = this.getY();
        final boolean engaged = this.isHoveredOrFocused() && this.active;

        // Groove, then the value fill, then the frame.
        graphics.fill(left, top, left + this.width, top + this.height, 0xD8101419);

        // The fill spans the interior width, which is width minus 2 for the one-pixel frame.
        final int reach = Mth.floor(this.value * (this.width - 2));
        if (reach > 0) {
            graphics.fill(left + 1, top + 1, left + 1 + reach, top + this.height - 1, 0x33E0C070);
        }

        GenesisTheme.outline(graphics, left, top, this.width, this.height,
            engaged ? 0xFFE0C070 : 0x40FFFFFF);

        // A two-pixel handle where the fill ends, kept inside the frame.
        final int pointer = left + 1 + Mth.clamp(reach, 0, this.width - 4);
        graphics.fill(pointer, top + 1, pointer + 2, top + this.height - 1, 0xFFE0C070);

        graphics.centeredText(GenesisFont.font(), this.getMessage(), left + this.width / 2,
            GenesisFont.centreLine(top, this.height), this.active ? 0xFFECEFF4 : 0xFF8C95A3);

        this.handleCursor(graphics);
    }

    @Override
    protected void handleCursor(final GuiGraphicsExtractor graphics) {
        if (this.isHovered()) {
            graphics.requestCursor(this.active ? CursorTypes.RESIZE_EW : CursorTypes.NOT_ALLOWED);
        }
    }
}
