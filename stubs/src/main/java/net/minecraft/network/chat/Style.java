package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's Style: a text colour and font. */
public record Style(@Nullable TextColor getColor, @Nullable FontDescription getFont) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int rgb) {
        return new Style(TextColor.fromRgb(rgb), getFont);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format.getColor());
    }

    public Style withFont(@Nullable FontDescription font) {
        return new Style(getColor, font);
    }
}
