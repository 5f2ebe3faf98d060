/*
 * Keeps a one-line value capped at maxLength, edits it at a single cursor and tells the responder
 * after every change.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's EditBox: a one-line text field with a cursor, typing, Backspace/Delete,
 * arrow/Home/End movement, a length limit and a responder told of every change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;
    private @Nullable TextFormatter formatter;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    @FunctionalInterface
    public interface TextFormatter {
        FormattedCharSequence format(String text, int firstCharacterIndex);
    }

    /** Styles the drawn text; recorded frames keep only its characters. */
    public void addFormatter(TextFormatter formatter) {
        this.formatter = formatter;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int colour) {
        this.textColor = colour;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    private void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        text.codePoints().filter(c -> c >= 32 && c != 127 && c != 0xA7).forEach(clean::appendCodePoint);
        String add = clean.substring(0, Math.min(clean.length(), maxLength - value.length()));
        if (!add.isEmpty()) {
            value = value.substring(0, cursor) + add + value.substring(cursor);
            cursor += add.length();
            changed();
        }
    }

    private void changed() {
        cursor = Math.min(cursor, value.length());
        if (responder != null) {
            responder.accept(value);
        }
    }

    private int innerX() {
        return bordered ? getX() + 4 : getX();
    }

    private int innerWidth() {
        return bordered ? width - 8 : width;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused() || !active) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused() || !active) {
            return false;
        }
        // Only single-character Backspace and Delete and one-step cursor moves are handled; unlike
        // Minecraft's EditBox, there is no selection, Shift or Ctrl handling, word jump or
        // clipboard key.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Turns the click into a column by a fixed character width, where Minecraft's EditBox
        // measures the text with the font.
        int column = (int) Math.round((event.x() - innerX()) / Font.CHAR_WIDTH);
        cursor = Math.clamp(displayPos + column, 0, value.length());
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int columns = Math.max(1, innerWidth() / Font.CHAR_WIDTH);
        displayPos = Math.clamp(displayPos, Math.max(0, cursor - columns), cursor);
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        int textY = bordered ? y + (height - 8) / 2 : y;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, innerX(), textY, textColor);
        } else {
            String drawn = formatter == null ? shown : formatter.format(shown, displayPos).text();
            graphics.text(font, drawn, innerX(), textY, active ? textColor : 0xFF707070);
        }
        // The cursor bar is drawn on every frame without the blinking that Minecraft's EditBox
        // has.
        if (isFocused()) {
            int cursorX = innerX() + font.width(value.substring(displayPos, cursor));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + font.lineHeight, textColor);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(getMessage());
    }
}
