package com.brarora.horizon.client.gui;

import com.brarora.core.season.Season;
import com.brarora.core.time.DayPhase;
import com.brarora.core.weather.WeatherKind;

import net.minecraft.network.chat.Component;

/**
 * Emoji glyphs used as the console's symbols inside labels.
 */
public final class ConsoleIcons {

    private ConsoleIcons() {}

    /** The glyph for a phase of the day. */
    public static String phase(DayPhase phase) {
        // No default branch: adding a DayPhase constant breaks compilation here until it is
        // mapped.
        return switch (phase) {
            // Code points above U+FFFF are written as surrogate pairs; the trailing comment shows
            // the glyph.
            case DAWN, MORNING -> "\uD83C\uDF05"; // 🌅
            // The same sun glyph also stands for summer and clear weather.
            case NOON, AFTERNOON -> "\u2600"; // ☀
            case DUSK -> "\uD83C\uDF07"; // 🌇
            case NIGHT, MIDNIGHT -> "\uD83C\uDF19"; // 🌙
        };
    }

    public static String season(Season season) {
        return switch (season) {
            case SPRING -> "\uD83C\uDF38"; // 🌸
            case SUMMER -> "\u2600"; // ☀
            case AUTUMN -> "\uD83C\uDF42"; // 🍂
            case WINTER -> "\u2744"; // ❄
        };
    }

    /** The glyph for a kind of weather. */
    public static String weather(WeatherKind kind) {
        return switch (kind) {
            case CLEAR -> "\u2600"; // ☀
            case DRIZZLE, LIGHT_RAIN, RAIN, HEAVY_RAIN -> "\uD83C\uDF27"; // 🌧
            case STORM -> "\u26C8"; // ⛈
            case SNOW, HEAVY_SNOW -> "\u2744"; // ❄
            case BLIZZARD -> "\uD83C\uDF2A"; // 🌪
        };
    }

    /**
     * Maps any phase to the nearest of the four phases the console offers:
     * dawn, noon, dusk and midnight.
     */
    public static DayPhase nearestOffered(DayPhase phase) {
        // Each phase falls back to the offered phase it starts from or follows: morning to dawn,
        // afternoon to noon, night to midnight.
        return switch (phase) {
            case MORNING, DAWN -> DayPhase.DAWN;
            case DUSK -> DayPhase.DUSK;
            case NIGHT, MIDNIGHT -> DayPhase.MIDNIGHT;
            case NOON, AFTERNOON -> DayPhase.NOON;
        };
    }

    /** Glyph first, then a space and the name. */
    public static Component labelled(String glyph, Component label) {
        return Component.literal(glyph + " ").append(label);
    }
}
