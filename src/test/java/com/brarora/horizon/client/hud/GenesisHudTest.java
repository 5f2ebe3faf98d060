/*
 * Checks what the HUD layer draws by reading the draw records the test client reports for a frame.
 * Instrument cards appear as text draws, lightning and snow glare as full-screen fills, and
 * sandstorm walls and lens trails as gradients. Every read goes through frame(), which resets the
 * layer before taking the draws, so texts, text and screenFill all see the effect of config just
 * changed. Tests change shared client config and the main-hand item, and restore() sets them back
 * after each test so the next one starts with nothing carried, instruments required, the default
 * corner, zero offset and no debug screen.
 */
package com.brarora.horizon.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.weather.WeatherKind;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.atmosphere.StormPalettes;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.network.DialActionPayload.Action;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GenesisHudTest extends HostTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Resets the layer registered under GenesisHud.layerId() before reading draws, so state the
     * layer kept from an earlier frame does not reach the assertion; the cast holds only while
     * that id maps to a GenesisHud.
     */
    private static List<Draw> frame() {
        ((GenesisHud) MC.gui.layers().get(GenesisHud.layerId())).reset();
        return MC.frame().draws();
    }

    private static List<String> texts() {
        // Keeps the text draws in draw order; the card test compares this list line by line, so
        // the order of cards matters.
        return frame().stream().filter(d -> d.kind().equals("text")).map(Draw::text).toList();
    }

    private static Draw text(String part) {
        // Takes the first text draw containing part; orElseThrow fails the test when no card shows
        // it, e.g. text("°C") throws while instruments are required and no thermometer is carried.
        return frame().stream().filter(d -> d.kind().equals("text") && d.text().contains(part)).findFirst().orElseThrow();
    }

    /**
     * A fill counts only when it spans exactly from (0,0) to the GUI width and height; alpha is
     * masked off so callers compare RGB alone and check alpha separately, as the lightning test
     * does with colour >>> 24.
     */
    private static boolean screenFill(Draw d, int rgb) {
        return d.kind().equals("fill") && d.x() == 0 && d.y() == 0 && d.x2() == MC.guiWidth() && d.y2() == MC.guiHeight()
                && (d.colour() & 0xFFFFFF) == rgb;
    }

    /**
     * Puts the player at height 64 and z 0.5 on the given x, dials the action, then runs 200 ticks
     * so the dialled state settles before any frame is read.
     */
    private static void standAt(double x, Action action, int value) {
        player().snapTo(x, 64, 0.5, 0, 0);
        dial(action, value);
        run("tick 200");
    }

    @AfterEach
    void restore() {
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        HorizonClientConfig.HUD_INSTRUMENTS_REQUIRED.set(true);
        HorizonClientConfig.HUD_CORNER.set(HorizonClientConfig.HUD_CORNER.getDefault());
        HorizonClientConfig.HUD_OFFSET_X.set(0);
        // F3 toggles the debug screen, so it is pressed only while the screen is showing; pressing
        // it otherwise would open it for the next test.
        if (MC.getDebugOverlay().showDebugScreen()) run("key f3");
    }

    @Test
    void cardsFollowTheInstrumentsCarried() {
        // In the state restore() leaves, with nothing carried and instruments required, no card
        // text is drawn at all.
        assertEquals(List.of(), texts());
        run("use thermometer");
        float total = GenesisTemperature.breakdown(MC.level, MC.player.blockPosition()).total();
        // The thermometer card is the breakdown total, signed and to one decimal with a dot under
        // Locale.ROOT, e.g. a total of 12.34 shows as "+12.3 °C".
        assertEquals(List.of(String.format(Locale.ROOT, "%+.1f °C", total)), texts());

        MC.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Once instruments are no longer required every card shows with an empty hand; the regex
        // fixes their order: clock, year line, temperature, pressure with its trend, humidity,
        // then at least one more line.
        HorizonClientConfig.HUD_INSTRUMENTS_REQUIRED.set(false);
        String all = String.join("\n", texts());
        assertTrue(all.matches("(?s)\\d\\d:\\d\\d\nYear \\d+, .+\n[+-]\\d+\\.\\d °C\n\\d+ hPa, (rising|falling|steady)\nHumidity \\d+%\n.+"), all);
    }

    @Test
    void cornerAndOffsetPlaceTheCards() {
        run("use thermometer");
        HorizonClientConfig.HUD_CORNER.set(HudCorner.BOTTOM_RIGHT);
        Draw right = text("°C");
        // Only the card's top-left is checked here, which must lie in the lower-right quadrant.
        assertTrue(right.x() > MC.guiWidth() / 2 && right.y() > MC.guiHeight() / 2, right.toString());
        HorizonClientConfig.HUD_OFFSET_X.set(20);
        // An X offset of 20 moves the bottom-right card 20 pixels left, toward the middle of the
        // screen.
        assertEquals(right.x() - 20, text("°C").x());

        // The offset is still 20 here; the card must lie wholly in the upper-left quadrant.
        HorizonClientConfig.HUD_CORNER.set(HudCorner.TOP_LEFT);
        Draw left = text("°C");
        assertTrue(left.x2() < MC.guiWidth() / 2 && left.y2() < MC.guiHeight() / 2, left.toString());
        HorizonClientConfig.HUD_OFFSET_X.set(0);
        // Dropping the offset to 0 moves the top-left card 20 pixels left, so on this corner the
        // offset had pushed it right, again toward the middle.
        assertEquals(left.x() - 20, text("°C").x());
    }

    @Test
    void debugScreenShowsTheGenesisEntryAndHidesTheCards() {
        // Cards would show without instruments, so the pressure check below proves that F3 hides
        // them rather than that nothing was carried.
        HorizonClientConfig.HUD_INSTRUMENTS_REQUIRED.set(false);
        run("key f3");
        String out = run("frame");
        for (String line : List.of("Genesis tick \\d+", "Weather: [\\w ]+, precipitation \\d+%, wind \\d+%",
                "Fog from -?\\d+ to \\d+", "Shelter: overhead [\\d.]+, windward [\\d.]+, enclosure [\\d.]+")) {
            assertTrue(out.lines().anyMatch(l -> l.matches(line)), line + "\n" + out);
        }
        // "hPa" only appears on the pressure card, so its absence means the cards are hidden.
        assertFalse(out.contains("hPa"), out);
    }

    @Test
    void nearBoltFlashesTheScreenAndFarOneDoesNot() {
        standAt(0.5, Action.SET_WEATHER, WeatherKind.CLEAR.ordinal());
        // Clears any flash left from earlier so the first check sees only the bolt made with 150.
        LightningFlash.reset();
        bolt(150);
        assertFalse(frame().stream().anyMatch(d -> screenFill(d, 0xF2F4FF)));
        bolt(4);
        // The bolt made with 4 must give a full-screen fill in the flash colour with alpha above
        // 0x28; the one made with 150 gave none.
        assertTrue(frame().stream().anyMatch(d -> screenFill(d, 0xF2F4FF) && (d.colour() >>> 24) > 0x28));
    }

    @Test
    void snowAroundGlaresInClearDaylight() {
        standAt(500.5, Action.SET_WEATHER, WeatherKind.CLEAR.ordinal());
        dial(Action.SET_DAY_PHASE, 6);
        run("tick 100", "frame");
        everyQuarterSecond(2, "frame");
        // Day phase 6 counts as midnight here; the extra ticks and quarter-second frames let the
        // glare fade fully before checking.
        assertFalse(frame().stream().anyMatch(d -> screenFill(d, 0xF4F8FF)), "glare at midnight");
        dial(Action.SET_DAY_PHASE, 2);
        run("tick 100", "frame");
        everyQuarterSecond(2, "frame");
        // Phase 2 is daylight, and clear weather with snow around must now draw the glare fill.
        assertTrue(frame().stream().anyMatch(d -> screenFill(d, 0xF4F8FF)));
    }

    @Test
    void sandstormWallsTheEdgesInTheDesertColour() {
        standAt(700.5, Action.SET_WEATHER, WeatherKind.CLEAR.ordinal());
        run("/genesis weather sandstorm start 5");
        // Ticks in steps of 20, at most 60 times, until the client sandstorm reaches strength 0.5,
        // so the test stops even if the storm never builds.
        for (int i = 0; i < 60 && ClientSandstorm.strength() < 0.5F; i++) run("tick 20");
        // The expected colour is the biome's sand_mid palette entry, with 0xC9A26E passed as the
        // fallback, masked to RGB.
        int sand = StormPalettes.colourFor(MC.level.registryAccess(), MC.level.getBiome(MC.player.blockPosition()),
                Identifier.fromNamespaceAndPath("genesis_horizon", "sand_mid"), 0xC9A26E) & 0xFFFFFF;
        // The wall is the gradients reaching the right edge: exactly two, the first starting at
        // the top in the sand colour with alpha above 0x20, the second ending at the bottom.
        List<Draw> wall = frame().stream().filter(d -> d.kind().equals("gradient") && d.x2() == MC.guiWidth()).toList();
        assertEquals(2, wall.size(), wall.toString());
        assertEquals(0, wall.get(0).y());
        assertEquals(MC.guiHeight(), wall.get(1).y2());
        assertEquals(sand, wall.get(0).colour() & 0xFFFFFF);
        assertTrue(wall.get(0).colour() >>> 24 > 0x20, wall.toString());

        run("/genesis weather sandstorm stop");
        // After stop, waits until strength falls below 0.05, by which point no full-width gradient
        // may remain.
        for (int i = 0; i < 60 && ClientSandstorm.strength() >= 0.05F; i++) run("tick 20");
        assertTrue(frame().stream().noneMatch(d -> d.kind().equals("gradient") && d.x2() == MC.guiWidth()));
    }

    @Test
    void rainGathersDropsOnTheLens() {
        standAt(0.5, Action.SET_SEASON, 1);
        dial(Action.SET_WEATHER, WeatherKind.HEAVY_RAIN.ordinal());
        run("tick 200", "frame");
        everyQuarterSecond(8, "frame");
        run("tick 20");
        // Lens drops are blits of textures whose path contains rain_lens_.
        assertTrue(frame().stream().anyMatch(d -> d.kind().equals("blit") && d.text().contains("textures/gui/rain_lens_")));
        // Drops that snag gather mass again and slide on, leaving trails, however long it rains.
        run("tick 600");
        // Trails are gradients narrower than 8 pixels, which must still be drawn after 600 more
        // ticks.
        assertTrue(frame().stream().anyMatch(d -> d.kind().equals("gradient") && d.x2() - d.x() < 8));
    }
}
