package net.minecraft.client.gui.components;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Stand-in for Minecraft's AbstractSliderButton: a value 0..1 set by clicking along the
 * track (4 px inset at each end) or nudged by the arrow keys; each change calls applyValue and updateMessage.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;
    protected boolean dragging;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    private void setValue(double wanted) {
        double old = value;
        value = Mth.clamp(wanted, 0.0D, 1.0D);
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        dragging = active;
        setValueFromMouse(event.x());
    }

    /**
     * Only clears the flag; the game also plays the click sound on release and has a drag handler
     * that keeps moving the value, which this stub lacks.
     */
    @Override
    public void onRelease(MouseButtonEvent event) {
        dragging = false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !(event.isLeft() || event.isRight())) {
            return false;
        }
        setValue(value + (event.isLeft() ? -1.0D : 1.0D) / (width - 8));
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(getMessage());
    }
}
