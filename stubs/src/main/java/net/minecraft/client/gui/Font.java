package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's Font: measures plain text at a fixed 6 px per character, 9 px a line. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of {@code text} no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return chars >= text.codePointCount(0, text.length()) ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
