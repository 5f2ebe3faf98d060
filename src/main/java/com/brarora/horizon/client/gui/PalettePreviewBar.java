package com.brarora.horizon.client.gui;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.season.Season;
import com.brarora.core.time.DayPhase;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.LocalWeather;
import com.brarora.core.weather.WeatherKind;
import com.brarora.horizon.item.GenesisDialItem;
import com.brarora.horizon.network.DialActionPayload;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The shared bottom bar of the palette screens: clock, season, weather and the hide toggle.
 *
 * The buttons are server-authoritative: they send a request to the server rather than changing
 * anything locally. They are disabled when you may not change the world.
 */
public final class PalettePreviewBar {

    private static final String KEY = "gui.genesis_horizon.palette.";

    /** Dawn, noon, dusk, night: the four anchors. */
    private static final DayPhase[] PHASES = {
        DayPhase.DAWN, DayPhase.NOON, DayPhase.DUSK, DayPhase.MIDNIGHT
    };

    /** The weathers offered as buttons. */
    private static final WeatherKind[] WEATHER = {
        WeatherKind.CLEAR, WeatherKind.RAIN, WeatherKind.STORM, WeatherKind.SNOW, WeatherKind.BLIZZARD
    };

    /** The bar's height. Public so a screen can reserve room for it. */
    public static final int HEIGHT = 56;

    private static final int BUTTON = 18;
    private static final int GAP = 2;
    /** Width of each bar button. */
    private static final int WIDE = 56;

    private static final int READOUT_COLOUR = 0xFFE0C070;
    private static final int LABEL_COLOUR = 0xFFA0A0A0;
    private static final int PANEL_COLOUR = 0xB0080B10;
    private static final int BORDER_COLOUR = 0xFF000000;

    private PalettePreviewBar() {
    }

    /**
     * Adds the bar's widgets. The hide button is given in - the bar does not own visibility, the
     * opener does.
     */
    public static void build(
        final int screenWidth,
        final int screenHeight,
        final boolean hidden,
        final Runnable onHide,
        final Consumer<AbstractWidget> add
    ) {
        final boolean allowed = mayChangeTheWorld();

        // Phases and seasons sit on the first row inside the bar, below the readout.
        final int top = screenHeight - HEIGHT + 14;

        // Width of the first row, used only to centre it.
        final int rowWidth = PHASES.length * WIDE + Season.valuesView().length * WIDE + 14 + 8;
        int x = (screenWidth - rowWidth) / 2;

        for (final DayPhase phase : PHASES) {
            add.accept(world(x, top, WIDE,
                Component.translatable(phase.getTranslationKey()), allowed, DialActionPayload.Action.SET_DAY_PHASE, phase.ordinal()));
            x += WIDE + GAP;
        }

        // Spacer between the phase group and the season group.
        x += 8;
        for (final Season season : Season.valuesView()) {
            add.accept(world(x, top, WIDE,
                Component.translatable(season.getTranslationKey()), allowed, DialActionPayload.Action.SET_SEASON, season.ordinal()));
            x += WIDE + GAP;
        }

        // Weather, then hide, on the row below.
        final int second = top + BUTTON + GAP;
        // Exact width of the second row: five weathers and release at 56 plus 2 each except the
        // last, then 8 and hide: 6 * 56 + 5 * 2 + 8 + 56 = 410.
        final int secondWidth = (WEATHER.length + 1) * WIDE + WEATHER.length * GAP + 8 + WIDE;
        x = (screenWidth - secondWidth) / 2;

        for (final WeatherKind kind : WEATHER) {
            add.accept(world(x, second, WIDE,
                Component.translatable(kind.getTranslationKey()), allowed, DialActionPayload.Action.SET_WEATHER, kind.ordinal()));
            x += WIDE + GAP;
        }

        add.accept(world(x, second, WIDE,
            Component.translatable(KEY + "weather_release"), allowed, DialActionPayload.Action.RELEASE_WEATHER, 0));
        x += WIDE + 8;

        // Hide changes only what the opener shows, so it is never disabled by permission and its
        // label follows the current state.
        final Button hide = Button.builder(Component.translatable(KEY + (hidden ? "show" : "hide")), ignored -> onHide.run())
            .bounds(x, second, WIDE, BUTTON).build();
        hide.setTooltip(Tooltip.create(Component.translatable(KEY + "hide.tip")));
        add.accept(hide);
    }

    /** Draws the backing panel and the live readout, beneath the buttons. */
    public static void draw(final GuiGraphicsExtractor graphics, final Font font, final int screenWidth, final int screenHeight) {
        final int top = screenHeight - HEIGHT;
        graphics.fill(0, top, screenWidth, screenHeight, PANEL_COLOUR);
        graphics.horizontalLine(0, screenWidth, top, BORDER_COLOUR);

        graphics.centeredText(font, readout(), screenWidth / 2, top + 3,
            mayChangeTheWorld() ? READOUT_COLOUR : LABEL_COLOUR);
    }

    public static boolean mayChangeTheWorld() {
        final Minecraft minecraft = Minecraft.getInstance();
        // No player means no permission, so the bar stays usable on screens opened outside a
        // world.
        return minecraft.player != null && GenesisDialItem.mayUse(minecraft.player);
    }

    /** Asks the server to set the day to the given phase, if this player may change the world. */
    public static void jumpTo(final DayPhase phase) {
        // Does nothing at all when not allowed, with no message shown.
        if (mayChangeTheWorld()) {
            ClientPacketDistributor.sendToServer(new DialActionPayload(DialActionPayload.Action.SET_DAY_PHASE, phase.ordinal()));
        }
    }

    private static Button world(
        final int x,
        final int y,
        final int width,
        final Component label,
        final boolean allowed,
        final DialActionPayload.Action action,
        final int value
    ) {
        final Button button = Button.builder(label,
            ignored -> ClientPacketDistributor.sendToServer(new DialActionPayload(action, value)))
            .bounds(x, y, width, BUTTON).build();

        // Disabled buttons still explain themselves through the denied tooltip.
        button.active = allowed;
        if (!allowed) {
            button.setTooltip(Tooltip.create(Component.translatable(KEY + "world.denied")));
        }
        return button;
    }

    /** Clock, season and weather as they are right now, from the client's synced copy. */
    private static Component readout() {
        final Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null || minecraft.player == null) {
            return Component.translatable(KEY + "world.unavailable");
        }

        final GenesisTime time = ClientGenesisTime.getDisplayTime(minecraft.level);
        final Season season = ClientGenesisTime.getSeason();

        // The synced copy can be missing before the server has sent it; the readout falls back
        // instead of failing.
        if (time == null || season == null) {
            return Component.translatable(KEY + "world.unavailable");
        }

        final LocalWeather weather = GenesisWeather.at(minecraft.level, minecraft.player.blockPosition());

        return Component.translatable(KEY + "world.readout",
            time.dateTime().formatClock(),
            Component.translatable(season.getTranslationKey()),
            Component.translatable(weather.kind().getTranslationKey()));
    }
}
