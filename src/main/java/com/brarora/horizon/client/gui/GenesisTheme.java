package com.brarora.horizon.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * The shared look of Genesis screens, widgets and the HUD: dark panels with a faint rim, corners
 * cut one pixel in, and the colour helpers they are tinted with. All colours are ARGB.
 */
public final class GenesisTheme {

    private static final int PANEL_FILL = 0xE80D1116;
    private static final int RIM = 0x40FFFFFF;
    private static final int ACCENT = 0xFFE0C070;
    /** Alpha of a HUD card's fill at full opacity. */
    private static final int CARD_ALPHA = 0xC8;

    private GenesisTheme() {
    }

    /** A screen's backing panel: a dark rounded fill, a faint rim and an accent line under the top edge. */
    public static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        rounded(graphics, x, y, width, height, PANEL_FILL);
        roundedOutline(graphics, x, y, width, height, RIM);
        graphics.fill(x + 2, y + 1, x + width - 2, y + 2, wash(ACCENT, 96));
    }

    /** A square one-pixel frame just inside the box. */
    public static void outline(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int colour) {
        graphics.outline(x, y, width, height, colour);
    }

    /** A filled box whose four corner pixels are left out. */
    public static void rounded(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int colour) {
        graphics.fill(x + 1, y, x + width - 1, y + height, colour);
        graphics.fill(x, y + 1, x + 1, y + height - 1, colour);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, colour);
    }

    /** The one-pixel frame of {@link #rounded}, corners left out. */
    public static void roundedOutline(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int colour) {
        graphics.fill(x + 1, y, x + width - 1, y + 1, colour);
        graphics.fill(x + 1, y + height - 1, x + width - 1, y + height, colour);
        graphics.fill(x, y + 1, x + 1, y + height - 1, colour);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, colour);
    }

    /** The colour's RGB with the given alpha (clamped to 0..255). */
    public static int wash(int colour, int alpha) {
        return Math.clamp(alpha, 0, 255) << 24 | colour & 0xFFFFFF;
    }

    /** Channel by channel from {@code from} (t = 0) to {@code to} (t = 1), alpha included. */
    public static int mix(int from, int to, float t) {
        float f = Math.clamp(t, 0F, 1F);
        int mixed = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 0xFF;
            int b = to >>> shift & 0xFF;
            mixed |= Math.round(a + (b - a) * f) << shift;
        }
        return mixed;
    }

    /**
     * Moves {@code current} towards {@code target} by the time since {@code lastMillis}, closing
     * the gap exponentially at {@code speed} per second; a long pause simply arrives.
     */
    public static float ease(float current, float target, long lastMillis, float speed) {
        float seconds = Math.max(0F, (Util.getMillis() - lastMillis) / 1000F);
        return current + (target - current) * (1F - (float) Math.exp(-speed * seconds));
    }

    /** The text, cut and ended with "..." when it is wider than {@code width} pixels. */
    public static String fit(Font font, String text, int width) {
        if (font.width(text) <= width) {
            return text;
        }
        String cut = text;
        while (!cut.isEmpty() && font.width(cut + "...") > width) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    /** A HUD card: the panel fill and rim, both faded by {@code opacity} (0..1). */
    public static void card(GuiGraphicsExtractor graphics, int x, int y, int width, int height, float opacity) {
        rounded(graphics, x, y, width, height, wash(PANEL_FILL, Math.round(CARD_ALPHA * opacity)));
        roundedOutline(graphics, x, y, width, height, wash(RIM, Math.round(0x40 * opacity)));
    }

    /** The texture of a named HUD icon. */
    public static Identifier icon(String name) {
        return Identifier.fromNamespaceAndPath("genesis_horizon", "textures/gui/icon/" + name + ".png");
    }

    /** Draws a square icon texture at {@code size} pixels, tinted by {@code colour}. */
    public static void sprite(GuiGraphicsExtractor graphics, Identifier icon, int x, int y, int size, int colour) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, icon, x, y, 0, 0, size, size, size, size, colour);
    }
}
