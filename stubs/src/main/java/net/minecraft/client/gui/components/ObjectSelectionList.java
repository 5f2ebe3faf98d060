/*
 * Keeps its entries in one list, places them on each frame and click from the scroll amount, which
 * is clamped to the content height, and hands a click to the entry under the mouse.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's ObjectSelectionList: a vertical, scrollable list of equal-height
 * entries with one selected; entries outside the list's rectangle are clipped.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private @Nullable E selected;
    private double scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public void updateSizeAndPosition(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        setX(x);
        setY(y);
        setScrollAmount(scrollAmount);
    }

    public List<E> children() {
        return entries;
    }

    protected void replaceEntries(Collection<E> replacement) {
        entries.clear();
        entries.addAll(replacement);
        if (selected != null && !entries.contains(selected)) {
            selected = null;
        }
        setScrollAmount(scrollAmount);
    }

    public void setSelected(@Nullable E entry) {
        selected = entry;
    }

    private int maxScrollAmount() {
        return Math.max(0, entries.size() * itemHeight + 4 - height);
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Mth.clamp(amount, 0.0D, maxScrollAmount());
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    protected int scrollBarX() {
        return getRight() - 6;
    }

    private void place() {
        for (int i = 0; i < entries.size(); i++) {
            Entry<E> entry = entries.get(i);
            entry.x = getRowLeft();
            entry.y = getY() + 2 + i * itemHeight - (int) scrollAmount;
            entry.width = getRowWidth();
            entry.height = itemHeight;
        }
    }

    private @Nullable E entryAt(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return null;
        }
        for (E entry : entries) {
            if (entry.isMouseOver(mouseX, mouseY)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractListBackground(graphics);
        place();
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        E hovered = entryAt(mouseX, mouseY);
        for (E entry : entries) {
            if (entry.getBottom() < getY() || entry.getY() > getBottom()) {
                continue;
            }
            if (entry == selected) {
                extractSelection(graphics, entry, isFocused() ? 0xFFFFFFFF : 0xFF808080);
            }
            entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
        }
        graphics.disableScissor();
        extractListSeparators(graphics);
        int max = maxScrollAmount();
        if (max > 0) {
            int bar = Math.max(32, height * height / (entries.size() * itemHeight + 4));
            int top = getY() + (int) (scrollAmount * (height - bar) / max);
            graphics.fill(scrollBarX(), getY(), scrollBarX() + 6, getBottom(), 0xFF000000);
            graphics.fill(scrollBarX(), top, scrollBarX() + 6, top + bar, 0xFF808080);
        }
    }

    /**
     * Fills flat colours where Minecraft's list draws a textured background and separators.
     */
    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0x80000000);
    }

    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY() - 1, getRight(), getY(), 0x40FFFFFF);
        graphics.fill(getX(), getBottom(), getRight(), getBottom() + 1, 0x40FFFFFF);
    }

    protected void extractSelection(GuiGraphicsExtractor graphics, E entry, int outlineColor) {
        graphics.fill(entry.getX() - 2, entry.getY() - 2, entry.getX() + entry.getWidth() + 2, entry.getY() + entry.getHeight() - 2, outlineColor);
        graphics.fill(entry.getX() - 1, entry.getY() - 1, entry.getX() + entry.getWidth() + 1, entry.getY() + entry.getHeight() - 3, 0xFF000000);
    }

    /**
     * The scrollbar cannot be dragged here, unlike Minecraft's list, where a click on it starts a
     * drag.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        place();
        E entry = entryAt(event.x(), event.y());
        return entry != null ? entry.mouseClicked(event, doubleClick) : isMouseOver(event.x(), event.y());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0D);
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        if (selected != null) {
            output.add(selected.getNarration());
        }
    }

    /** One row: placed by its list before it is drawn or clicked. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int x;
        private int y;
        private int width;
        private int height;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        int getBottom() {
            return y + height;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component getNarration();
    }
}
