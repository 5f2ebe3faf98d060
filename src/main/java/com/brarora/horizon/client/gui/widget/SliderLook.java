package com.brarora.horizon.client.gui.widget;

import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.GenesisTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The fader glyph, shared by {@link GenesisSlider} and sliders that need a
 * custom track: a dark trough, an accent fill up to the knob, and the label
 * centred over it.
 */
public final class SliderLook {

    private static final int KNOB = 6;
    /** The knob widens as it lights. */
    private static final int KNOB_LIT = 8;

    private SliderLook() {
    }

    /** A custom track painted under the knob in place of the accent fill. */
    @FunctionalInterface
    public interface Track {
        /** Paint the track over the interior span. */
        void paint(GuiGraphicsExtractor graphics, int x, int y, int width, int height);
    }

    /**
     * Draw one slider box. {@code glow} is 0..1 — how lit the knob sits,
     * eased by the caller. A {@code null} track paints the accent fill up
     * to the knob.
     */
    public static void draw(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
                            double value, Component label, boolean active, float glow,
                            @Nullable Track track) {
        int accent = 0xFFE0C070;
        GenesisTheme.rounded(graphics, x, y, width, height, 0xE80D1116);
        // The knob widens from 6px to 8px with the glow. At half glow, round(7.0) gives 7px.
        int knobW = Math.round(KNOB + (KNOB_LIT - KNOB) * glow);
        // A 200px slider with a 6px knob has 192px of travel. A value of 0.5 puts the knob's left
        // edge 96px past the inner edge.
        int travel = width - 2 - knobW;
        int knobX = x + 1 + (int) Math.round(Math.clamp(value, 0.0, 1.0) * travel);
        // The track: a custom one paints itself, otherwise fill up to the knob.
        if (track != null) {
            track.paint(graphics, x + 1, y + 1, width - 2, height - 2);
        } else {
            // The fill runs to the knob's centre: 96 + 3 = 99px in that example.
            int filled = knobX - (x + 1) + knobW / 2;
            if (filled > 0) {
                int fillColor = GenesisTheme.wash(accent,
                        active ? Math.round(72 + 48 * glow) : 32);
                graphics.fill(x + 1, y + 1, x + 1 + filled, y + height - 1, fillColor);
            }
        }
        // The rim brightens toward the accent as the slider lights.
        GenesisTheme.roundedOutline(graphics, x, y, width, height,
                GenesisTheme.mix(0x40FFFFFF,
                        GenesisTheme.wash(accent, 224), active ? glow : 0));
        // The halo is 1px wider than the knob on each side and is skipped once the glow has faded.
        if (active && glow > 0.01f) {
            GenesisTheme.rounded(graphics, knobX - 1, y, knobW + 2, height,
                    GenesisTheme.wash(accent, Math.round(96 * glow)));
        }
        GenesisTheme.rounded(graphics, knobX, y + 1, knobW, height - 2,
                active ? 0xFFD9DEE5 : 0xFF8C59A3);
        if (active) {
            // A 1px accent line through the knob's centre, inset 4px from the top and bottom.
            graphics.fill(knobX + knobW / 2, y + 4,
                    knobX + knobW / 2 + 1, y + height - 4, accent);
        }
        String text = GenesisTheme.fit(GenesisFont.font(), label.getString(), width - 8);
        int textColor = active ? 0xFFECEFF4 : 0xFF8C59A3;
        // The label is centred by hand so it can be drawn with a shadow.
        int textX = x + width / 2 - GenesisFont.font().width(text) / 2;
        graphics.text(GenesisFont.font(), text, textX,
                GenesisFont.centreLine(y, height), textColor, true);
    }
}
