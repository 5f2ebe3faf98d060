package com.brarora.horizon.client.gui;

import com.brarora.horizon.client.gui.widget.GenesisButton;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * One of the Dial's tabs. Tabs add their widgets to the screen and keep their own
 * text labels, which are drawn after the widgets.
 */
public abstract class DialTab {

    protected static final int ROW = 18;
    protected static final int GAP = 6;

    /** How far a heading sits above the row it names, without touching it. */
    protected static int headingLift() {
        // This follows the font in use: 14 with the Genesis face, 11 without.
        return GenesisFont.lineHeight() + 2;
    }

    private record Label(Component text, int x, int y, int colour) {
    }

    protected final GenesisDialScreen screen;
    /**
     * Labels accumulate across build calls and are only emptied by clearLabels.
     */
    private final List<Label> labels = new ArrayList<>(12);

    protected DialTab(GenesisDialScreen screen) {
        this.screen = screen;
    }

    public abstract Component title();

    /** Place this tab's widgets inside the given content area. */
    public abstract void build(int left, int top, int width, int height);

    /** Called every client tick; tabs that show live state refresh here. */
    public void follow() {
    }

    /**
     * A heading for the row or rows below it, placed just above {@code y}.
     */
    protected void heading(Component text, int left, int y) {
        labels.add(new Label(GenesisFont.apply(text.copy()), left, y - headingLift(), 0xFF8C95A3));
    }

    /**
     * A piece of text anywhere on the panel, in the given colour.
     */
    protected void note(Component text, int left, int y, int colour) {
        labels.add(new Label(GenesisFont.apply(text.copy()), left, y, colour));
    }

    /**
     * Lay out one row of equally-wide buttons, splitting the width between them.
     */
    protected void row(int left, int y, int width, int count, IntFunction<Component> label, IntConsumer action) {
        int gap = 4;
        // Integer division leaves any remainder unused at the right edge. For example, width 201
        // with 3 buttons gives (201-8)/3 = 64 each. The count must be at least 1.
        int buttonWidth = (width - gap * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            // The lambda needs its own final copy of the loop index.
            final int index = i;
            screen.add(new GenesisButton(left + i * (buttonWidth + gap), y, buttonWidth, ROW,
                    label.apply(i), () -> action.accept(index)));
        }
    }

    /**
     * Clear the tab's labels before it is rebuilt, so the previous layout's text
     * is not left behind.
     */
    public final void clearLabels() {
        labels.clear();
    }

    /**
     * The screen calls this after its widgets, so labels sit on top of them.
     */
    public void draw(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Label label : labels) {
            graphics.text(GenesisFont.font(), label.text(), label.x(), label.y(), label.colour());
        }
    }
}
