/*
 * Edits one colour held as hue, saturation and brightness floats and reports each change as 24-bit
 * RGB through onChange. The three sliders and the hex box all write those floats. push then sends
 * the colour out and rewrites the hex box, with writingHex set so the box's responder ignores that
 * write. Keeping a colour, reverting or clicking a kept swatch calls rebuild, which clears every
 * widget and reruns init, so the sliders are recreated at the current values. Each frame the
 * swatches and the kept row are drawn from the same floats and from SavedColours.all().
 */
package com.brarora.horizon.client.gui;

import com.brarora.horizon.client.gui.widget.GenesisButton;
import com.brarora.horizon.client.palette.SavedColours;

import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * A colour picker with hue, saturation and brightness sliders, a hex box that
 * follows them, before/after swatches and a row of kept colours.
 */
public class ColourPickerScreen extends Screen {

    private static final String KEY = "gui.genesis_horizon.palette.";
    private static final int PANEL_WIDTH = 240;
    private static final int ROW = 22;
    /**
     * Height of the before/after strip; init also uses it to push the first slider below the
     * strip.
     */
    private static final int SWATCH = 46;
    private static final int KEPT_SIZE = 16;
    private static final int KEPT_GAP = 2;
    private static final int PANEL_HEIGHT = 236;

    private final Screen parent;
    private final IntConsumer onChange;

    /**
     * Drawn as the "before" swatch and restored by the revert button; it never changes after
     * construction.
     */
    private final int original;

    /**
     * Each runs from 0 to 1. A hue of exactly 1, from the slider at 360, is wrapped back to red by
     * fromHsb.
     */
    private float hue;
    private float saturation;
    private float brightness;

    private int left;
    private int top;
    /**
     * Set by init and shared by mouseClicked and the renderer, so clicks and drawing hit-test the
     * same row.
     */
    private int keptTop;

    /**
     * Null until the first init; rebuild replaces it with a new box.
     */
    @Nullable private EditBox hex;
    /** Set while we edit the hex box ourselves, so its own response is not read back. */
    private boolean writingHex;

    public ColourPickerScreen(Screen parent, Component title, int initial, IntConsumer onChange) {
        super(title);
        this.parent = parent;
        this.onChange = onChange;
        // The alpha byte is masked off, so "original" is always plain 24-bit RGB. The swatches OR
        // in an opaque alpha when they draw it.
        this.original = initial & 0xFFFFFF;
        float[] hsb = toHsb(original);
        hue = hsb[0];
        saturation = hsb[1];
        brightness = hsb[2];
    }

    @Override
    protected void init() {
        left = 4;
        top = 4;
        int sliderWidth = PANEL_WIDTH;
        // The first slider sits below the title and the swatch strip: 4 + 24 + 46 + 8 = 82.
        int y = top + 24 + SWATCH + 8;

        // The slider works in degrees and the callback divides back, so 180 becomes a hue of 0.5.
        addRenderableWidget(new PaletteSlider(left, y, sliderWidth, 20,
                Component.translatable(KEY + "hue"), hue * 360f, 0f, 360f, 1f,
                value -> { hue = value / 360f; push(); }));
        y += ROW;
        addRenderableWidget(new PaletteSlider(left, y, sliderWidth, 20,
                Component.translatable(KEY + "saturation"), saturation * 100f, 0f, 100f, 1f,
                value -> { saturation = value / 100f; push(); }));
        y += ROW;
        addRenderableWidget(new PaletteSlider(left, y, sliderWidth, 20,
                Component.translatable(KEY + "brightness"), brightness * 100f, 0f, 100f, 1f,
                value -> { brightness = value / 100f; push(); }));
        y += ROW + 4;

        // Leaves 70 of the 240 pixels for the keep button, which is 62 wide, at the right of the
        // same row.
        int hexWidth = sliderWidth - 70;
        var box = new EditBox(GenesisFont.font(), left + 2, y + 2, hexWidth, 16, Component.translatable(KEY + "hex"));
        // Seven characters fit "#" plus six digits, the form hexOf writes.
        box.setMaxLength(7);
        box.setBordered(false);
        box.setTextColor(0xFFECEFF4);
        box.addFormatter((text, at) -> FormattedCharSequence.forward(text, GenesisFont.style(Style.EMPTY)));
        // The text is set before the responder is attached, so this first value does not reach
        // onHexTyped.
        box.setValue(hexOf(rgb()));
        box.setResponder(this::onHexTyped);
        hex = addRenderableWidget(box);

        addRenderableWidget(new GenesisButton(left + sliderWidth - 62, y, 62, 20,
                Component.translatable(KEY + "keep"), () -> {
            SavedColours.keep(rgb());
            rebuild();
        }));
        y += 28;

        // The kept row starts 28 below the hex row, and the revert and done buttons go below it.
        keptTop = y;
        y += KEPT_SIZE + KEPT_GAP + 8;

        addRenderableWidget(new GenesisButton(left, y, 118, 20,
                Component.translatable(KEY + "revert_colour"), () -> {
            // Restores the opening colour. push notifies the callback and the hex box, and rebuild
            // recreates the sliders, which are built from the current floats.
            float[] hsb = toHsb(original);
            hue = hsb[0];
            saturation = hsb[1];
            brightness = hsb[2];
            push();
            rebuild();
        }));
        addRenderableWidget(new GenesisButton(left + 120 + 2, y, 118, 20,
                Component.translatable("gui.done"), this::onClose));
    }

    private void rebuild() {
        // This also drops the hex box; init assigns a new one.
        clearWidgets();
        init();
    }

    private void onHexTyped(String text) {
        if (writingHex) {
            return;
        }
        // Input is accepted with or without "#" once exactly six characters remain, so "#1A2B3C"
        // parses as 0x1A2B3C. Partial input is ignored while the user types.
        String cleaned = text.trim().replace("#", "");
        if (cleaned.length() != 6) {
            return;
        }
        try {
            // Six hex digits always fit in an int. Non-hex characters throw, and the catch leaves
            // the colour as it was.
            int rgb = Integer.parseInt(cleaned, 16);
            float[] hsb = toHsb(rgb);
            hue = hsb[0];
            saturation = hsb[1];
            brightness = hsb[2];
            // Reports rgb() recomputed from the floats rather than the parsed value. It does not
            // call push, so the box keeps the user's own text.
            onChange.accept(rgb());
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Plain 24-bit RGB with no alpha byte.
     */
    public int rgb() {
        return fromHsb(hue, saturation, brightness);
    }

    /**
     * The callback hears first, then the box is rewritten. writingHex stays set only around
     * setValue, so the responder skips that call.
     */
    private void push() {
        onChange.accept(rgb());
        if (hex != null) {
            writingHex = true;
            hex.setValue(hexOf(rgb()));
            writingHex = false;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Swatches are hit-tested at the same positions the renderer uses, stepping 18 pixels from
        // left. The first hit consumes the click, so super never sees it.
        List<Integer> kept = SavedColours.all();
        int x = left;
        for (int colour : kept) {
            if (event.x() >= x && event.x() < x + KEPT_SIZE && event.y() >= keptTop && event.y() < keptTop + KEPT_SIZE) {
                float[] hsb = toHsb(colour);
                hue = hsb[0];
                saturation = hsb[1];
                brightness = hsb[2];
                push();
                rebuild();
                return true;
            }
            x += KEPT_SIZE + KEPT_GAP;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No dark veil behind the picker.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The panel reaches 4 pixels past the content on each side.
        GenesisTheme.panel(graphics, left - 4, top - 3, PANEL_WIDTH + 8, 242);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(GenesisFont.font(), GenesisFont.apply(title.copy()),
                left + PANEL_WIDTH / 2, top + 2, 0xFFE0C070);

        int swatchTop = top + 20;
        int half = PANEL_WIDTH / 2;
        // The left half shows the opening colour and the right half the current one, each made
        // opaque by OR-ing in a full alpha byte.
        graphics.fill(left, swatchTop, left + half, swatchTop + SWATCH, 0xFF000000 | original);
        graphics.fill(left + half, swatchTop, left + PANEL_WIDTH, swatchTop + SWATCH, 0xFF000000 | rgb());
        GenesisTheme.outline(graphics, left, swatchTop, PANEL_WIDTH, SWATCH, 0x40FFFFFF);
        // Each label sits on the bottom edge of its swatch: top + 66 - lineHeight - 1.
        graphics.text(GenesisFont.font(), GenesisFont.translatable(KEY + "before"),
                left + 3, swatchTop + SWATCH - GenesisFont.lineHeight() - 1, 0xFF8C95A3);
        graphics.text(GenesisFont.font(), GenesisFont.translatable(KEY + "after"),
                left + half + 3, swatchTop + SWATCH - GenesisFont.lineHeight() - 1, 0xFF8C95A3);

        if (hex != null) {
            // The box is unbordered, so a frame is drawn 2 pixels outside it, gold while the box
            // has focus.
            GenesisTheme.outline(graphics, hex.getX() - 2, hex.getY() - 2,
                    hex.getWidth() + 4, hex.getHeight() + 4, hex.isFocused() ? 0xFFE0C070 : 0x40FFFFFF);
        }

        List<Integer> kept = SavedColours.all();
        // With nothing kept, a note takes the row's place and nothing else is drawn.
        if (kept.isEmpty()) {
            graphics.text(GenesisFont.font(), GenesisFont.translatable(KEY + "no_kept"), left, keptTop + 4, 0xFF8C95A3);
            return;
        }
        int x = left;
        for (int colour : kept) {
            graphics.fill(x, keptTop, x + KEPT_SIZE, keptTop + KEPT_SIZE, 0xFF000000 | colour);
            // The same bounds test as mouseClicked, so the highlighted swatch is the one a click
            // would pick.
            boolean over = mouseX >= x && mouseX < x + KEPT_SIZE && mouseY >= keptTop && mouseY < keptTop + KEPT_SIZE;
            GenesisTheme.outline(graphics, x, keptTop, KEPT_SIZE, KEPT_SIZE, over ? 0xFFE0C070 : 0x40FFFFFF);
            x += KEPT_SIZE + KEPT_GAP;
        }
    }

    @Override
    public void onClose() {
        // onChange has already received every change, so closing only returns to the parent.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static String hexOf(int rgb) {
        // Masks to 24 bits and pads to six uppercase digits, e.g. 0x00FF80 gives "#00FF80".
        // Locale.ROOT keeps the digits ASCII.
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    /** Decompose 8-bit RGB into HSV for the sliders. */
    public static float[] toHsb(int rgb) {
        // Worked example: 0x3366CC gives r = 0.2, g = 0.4, b = 0.8. Blue is the max, so hue =
        // ((0.2 - 0.4) / 0.6 + 4) / 6 ≈ 0.611, saturation = 0.6 / 0.8 = 0.75 and brightness = 0.8.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float span = max - min;
        float hue;
        // Greys have no dominant channel, so their hue is set to 0.
        if (span <= 0f) {
            hue = 0f;
        } else if (max == r) {
            // Java's % keeps the sign, so a red-dominant colour with blue above green gives a
            // negative hue, which the check below wraps into 0..1.
            hue = (((g - b) / span) % 6f) / 6f;
        } else if (max == g) {
            hue = ((b - r) / span + 2f) / 6f;
        } else {
            hue = ((r - g) / span + 4f) / 6f;
        }
        if (hue < 0f) {
            hue += 1f;
        }
        // Black would divide by zero, so its saturation is 0.
        return new float[] { hue, max <= 0f ? 0f : span / max, max };
    }

    /** Compose HSV back into 8-bit RGB. */
    public static int fromHsb(float hue, float saturation, float brightness) {
        // Mth.frac keeps h in [0, 6), so sector is 0 to 5. Continuing the example: 0.611 * 6 ≈
        // 3.667, so sector 3 with f ≈ 0.667. Then p = 0.2 and q = 0.4, which gives back r = 0.2, g
        // = 0.4, b = 0.8, or 0x3366CC.
        float h = Mth.frac(hue) * 6f;
        int sector = (int) h;
        float f = h - sector;
        float p = brightness * (1f - saturation);
        float q = brightness * (1f - saturation * f);
        float t = brightness * (1f - saturation * (1f - f));
        float r;
        float g;
        float b;
        switch (sector % 6) {
            case 0 -> { r = brightness; g = t; b = p; }
            case 1 -> { r = q; g = brightness; b = p; }
            case 2 -> { r = p; g = brightness; b = t; }
            case 3 -> { r = p; g = q; b = brightness; }
            case 4 -> { r = t; g = p; b = brightness; }
            // Sector 5, magenta through to red.
            default -> { r = brightness; g = p; b = q; }
        }
        return (byteOf(r) << 16) | (byteOf(g) << 8) | byteOf(b);
    }

    private static int byteOf(float value) {
        // Rounds to the nearest byte and clamps to 0..255.
        return Mth.clamp(Math.round(value * 255f), 0, 255);
    }

}
