package com.brarora.horizon.client.gui;

import com.brarora.horizon.GenesisHorizon;

import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;

/**
 * The typeface Genesis interfaces use when its file is present.
 *
 * <p>It is optional: on each resource reload the manager is asked whether the font
 * file exists, and when it does not, text falls back to the default font and its
 * geometry.
 */
public final class GenesisFont {

    /** Where the face answers, for anything that needs a {@link FontDescription}. */
    public static final FontDescription FONT = new FontDescription.Resource(
            Identifier.fromNamespaceAndPath("genesis_horizon", "genesis"));

    /**
     * Only this file's presence is checked. FONT names the face that text asks for.
     */
    private static final Identifier FILE = Identifier.fromNamespaceAndPath("genesis_horizon", "font/boldpixels.ttf");

    /** Cap and line height of the Genesis typeface. */
    private static final int CAP_HEIGHT = 8;
    private static final int LINE_HEIGHT = 12;

    /** Vanilla's own geometry, kept for when there is no file to be sized by. */
    private static final int VANILLA_CAP_HEIGHT = 7;
    private static final int VANILLA_LINE_HEIGHT = 9;

    private static final Identifier LISTENER = Identifier.fromNamespaceAndPath("genesis_horizon", "font_probe");

    /**
     * Volatile, so a value written by probe is seen by any thread that reads it.
     */
    private static volatile boolean available;

    private GenesisFont() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(AddClientReloadListenersEvent.class, event ->
                event.addListener(LISTENER, (ResourceManagerReloadListener) GenesisFont::probe));
    }

    /**
     * Whether the file is actually here; a resource lookup only, run on each reload.
     */
    private static void probe(ResourceManager resources) {
        boolean found = resources.getResource(FILE).isPresent();
        // A message is logged only when presence changes, not on every reload.
        if (found != available) {
            GenesisHorizon.LOGGER.info(found
                    ? "Genesis typeface loaded from {}"
                    : "No Genesis typeface at {}; interfaces fall back to the default font", FILE);
        }
        available = found;
    }

    /** Whether {@link #FONT} has anything to answer with. */
    public static boolean available() {
        return available;
    }

    /** Names the face on a style, or returns the style untouched when there is none. */
    public static Style style(Style style) {
        // With no file present, the style is returned as it is, so text uses the default font.
        return available ? style.withFont(FONT) : style;
    }

    /** Names the face on a component in place, and on nothing at all when there is none. */
    public static MutableComponent apply(MutableComponent component) {
        return available ? component.withStyle((UnaryOperator<Style>) GenesisFont::style) : component;
    }

    /** A literal, in the face where there is one. */
    public static MutableComponent literal(String text) {
        return apply(Component.literal(text));
    }

    /** A translated string, in the face where there is one. */
    public static MutableComponent translatable(String key, Object... args) {
        return apply(Component.translatable(key, args));
    }

    /**
     * The distance between stacked lines, for anything that lays text out by hand.
     */
    public static int lineHeight() {
        // The layout must use the height of the font actually drawn. This is 12 with the face and
        // 9 without.
        return available ? LINE_HEIGHT : VANILLA_LINE_HEIGHT;
    }

    /**
     * The top of a line of text centred in a space of the given height, centred on
     * the cap height rather than the line height.
     */
    public static int centreLine(int boxTop, int boxHeight) {
        // For example, a 20-high box gives boxTop + (20-8)/2 = +6 with the face, and (20-7)/2 = +6
        // without it.
        return boxTop + (boxHeight - (available ? CAP_HEIGHT : VANILLA_CAP_HEIGHT)) / 2;
    }

    /**
     * The top of a glyph of the given height that must share a line with text whose
     * box top is {@code lineTop}, centred on the cap height.
     */
    public static int alignWithCaps(int lineTop, int height) {
        // For example, an 8-high glyph gives (8-8)/2 = 0 with the face. Without it, (7-8)/2
        // truncates toward zero, also giving 0.
        return lineTop + ((available ? CAP_HEIGHT : VANILLA_CAP_HEIGHT) - height) / 2;
    }

    /** The live renderer, for anything that draws text by hand. */
    public static Font font() {
        // This is always the game's renderer. The face itself is chosen per style through FONT.
        return Minecraft.getInstance().font;
    }
}
