package com.brarora.horizon.client;

import com.brarora.host.ExampleHost;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

/** Reads the open screen as drawn and clicks its widgets where they are, as a player would. */
public final class Screens {
    private Screens() {
    }

    public static List<String> texts() {
        return Minecraft.getInstance().frame().texts();
    }

    /** The nth widget of the open screen whose label reads {@code label}. */
    public static AbstractWidget find(String label, int nth) {
        List<AbstractWidget> found = Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof AbstractWidget w && w.getMessage().getString().equals(label))
                .map(AbstractWidget.class::cast).toList();
        if (found.size() <= nth) throw new AssertionError("no widget '" + label + "' #" + nth + " in " + texts());
        return found.get(nth);
    }

    public static String click(String label) {
        return click(label, 0);
    }

    public static String click(String label, int nth) {
        AbstractWidget widget = find(label, nth);
        return at(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
    }

    /** Clicks a slider (found by its caption) at a fraction of its track, which is inset 4 px at each end. */
    public static String slide(String caption, int nth, double fraction) {
        AbstractWidget slider = find(caption, nth);
        return at((int) Math.round(slider.getX() + 4 + fraction * (slider.getWidth() - 8)), slider.getY() + slider.getHeight() / 2);
    }

    /** Clicks the middle of the text drawn as {@code text}, as a player aims at a label. */
    public static String clickText(String text) {
        GuiGraphicsExtractor.Draw draw = Minecraft.getInstance().frame().draws().stream()
                .filter(d -> d.kind().equals("text") && text.equals(d.text())).findFirst()
                .orElseThrow(() -> new AssertionError("not drawn: " + text));
        return at((draw.x() + draw.x2()) / 2, (draw.y() + draw.y2()) / 2);
    }

    /** Clicks at {@code x} on the row whose label is drawn (last) as {@code label}. */
    public static String clickRow(String label, int x) {
        GuiGraphicsExtractor.Draw row = Minecraft.getInstance().frame().draws().stream()
                .filter(d -> label.equals(d.text())).reduce((first, last) -> last)
                .orElseThrow(() -> new AssertionError("not drawn: " + label));
        return at(x, row.y() + 4);
    }

    public static String at(int x, int y) {
        return ExampleHost.boot().run("click " + x + " " + y);
    }
}
