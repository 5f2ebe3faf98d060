package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's FormattedCharSequence: text ready for drawing; text() is what it reads. */
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text, Style style) {
        return () -> text;
    }
}
