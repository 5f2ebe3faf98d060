package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's Style: text here is plain, so a colour or font asked for is not kept. */
public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }

    public Style withColor(int rgb) {
        return this;
    }

    public Style withColor(ChatFormatting format) {
        return this;
    }

    public Style withFont(@Nullable FontDescription font) {
        return this;
    }
}
