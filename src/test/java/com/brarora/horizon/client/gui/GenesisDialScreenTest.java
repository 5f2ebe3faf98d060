/*
 * Drives the Genesis Dial screen tab by tab through the host's text commands, then checks what
 * each tab changed: the world clock, the weather, the fog config, biome travel and the client-side
 * overrides. openDial runs before each test and opens the dial with the use command only when it
 * is not already the current screen, then selects the Time tab, so a test may leave the dial open
 * for the next one. slide picks a GenesisSlider by its position among the screen's current
 * children and clicks the point on its track that matches a value.
 */
package com.brarora.horizon.client.gui;

import static com.brarora.horizon.client.Screens.clickText;
import static com.brarora.horizon.client.Screens.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.season.Season;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.HorizonOverrides;
import com.brarora.horizon.client.atmosphere.WindField;
import com.brarora.horizon.client.sky.AuroraRenderer;
import com.brarora.horizon.client.gui.widget.GenesisSlider;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GenesisDialScreenTest extends HostTest {
    @BeforeEach
    void openDial() {
        // The dial may still be open from the previous test; using the item again is needed only
        // when some other screen, or none, is showing.
        if (!(Minecraft.getInstance().screen instanceof GenesisDialScreen)) {
            assertTrue(run("use genesis_dial").contains("[screen] Genesis Dial"));
        }
        clickText("Time");
    }

    /** Sets the tab's {@code index}th slider to {@code value} of its range by clicking its track. */
    private static void slide(int index, double min, double max, double value) {
        // The index counts only GenesisSlider children, in the order the screen holds them, and
        // orElseThrow fails the test if the tab has fewer sliders.
        AbstractWidget slider = Minecraft.getInstance().screen.children().stream()
                .filter(GenesisSlider.class::isInstance).map(AbstractWidget.class::cast).skip(index).findFirst().orElseThrow();
        // The usable track leaves 4 pixels at each end: for a slider at x 100 and 208 wide, range
        // 0..23 and value 18, the click lands at 104 + 18/23 × 200 ≈ 260.5.
        double x = slider.getX() + 4 + (value - min) / (max - min) * (slider.getWidth() - 8);
        // The click goes to the vertical middle of the slider; integer division is fine for a
        // click target.
        run("click " + x + " " + (slider.getY() + slider.getHeight() / 2));
    }

    @Test
    void timeTabTurnsTheWorldClock() {
        long day = clock().getCalendar().ticksPerDay();
        clickText("Noon");
        // Noon is half a day into the clock; a 2-tick tolerance absorbs ticks that pass while the
        // click is handled.
        assertEquals(day / 2, Math.floorMod(clock().getTime().totalTicks(), day), 2);

        long before = clock().getTime().totalTicks();
        clickText("+1 d");
        // Each jump lands one tick beyond the jump itself, so the expected total adds 1; a month
        // counts here as 30 days.
        assertEquals(before + day + 1, clock().getTime().totalTicks());
        before = clock().getTime().totalTicks();
        clickText("+1 mo");
        assertEquals(before + 30 * day + 1, clock().getTime().totalTicks());

        clickText("Winter");
        assertEquals(Season.WINTER, clock().getSeason());
        // Two ticks let the status line refresh before its text is matched against the date
        // pattern.
        run("tick 2");
        assertTrue(texts().stream()
                .anyMatch(t -> t.matches("Year \\d+, month \\d+, day \\d+, \\d\\d:\\d\\d, Winter")));

        slide(0, 0, 23, 18);
        assertEquals(18, clock().getTime().hour());

        // The third slider runs 1..120; 40 gives 48000 ticks per day, twice the 24000 that Reset
        // restores once the calendar override is cleared.
        slide(2, 1, 120, 40);
        assertEquals(48000, clock().getCalendar().ticksPerDay());
        clickText("Reset");
        assertFalse(clock().hasCalendarOverride());
        assertEquals(24000, clock().getCalendar().ticksPerDay());
    }

    @Test
    void weatherTabSteersTheWeatherAndKeepsFogLocal() throws Exception {
        clickText("Weather");
        clickText("Storm");
        assertTrue(weather().isHeld());
        // Storm holds the weather at a target intensity of 0.9 until Release lets it go.
        assertEquals(0.9f, weather().targetIntensity());
        clickText("Release");
        assertFalse(weather().isHeld());

        clickText("Roll");
        // Roll is judged only by leaving the earlier 0.85 wind target behind.
        assertNotEquals(0.85f, weather().targetWind(), "the rolled spell sets a new target");

        // 80 on the 0..100 intensity slider maps to a target of 0.8.
        slide(0, 0, 100, 80);
        assertEquals(0.8f, weather().targetIntensity(), 1e-6f);

        // The third weather slider is fog on a 0..150 scale, so 50 means a strength of 0.5, and
        // the value also lands in the client TOML.
        slide(2, 0, 150, 50);
        assertEquals(0.5, HorizonClientConfig.FOG_STRENGTH.getAsDouble(), 1e-9);
        Path file = FMLPaths.CONFIGDIR.get().resolve("genesis_horizon-client.toml");
        assertTrue(Files.readString(file).contains("fog_strength = 0.5"));
        clickText("Reset");
        assertEquals(1.0, HorizonClientConfig.FOG_STRENGTH.getAsDouble(), 1e-9);
        // Resetting fog leaves the server-side weather target at the 0.8 set above.
        assertEquals(0.8f, weather().targetIntensity(), 1e-6f, "fog is not sent to the server");
    }

    @Test
    void biomeTabSearchesVisitsAndTunes() {
        clickText("Biome");
        EditBox search = Minecraft.getInstance().screen.children().stream()
                .filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
        // Clicking inside the search box gives it focus; without that, the typed text would not
        // reach it.
        run("click " + (search.getX() + 10) + " " + (search.getY() + 4));
        run("type desert");
        // Only one of the 12 listed biomes matches "desert".
        assertTrue(texts().contains("1 of 12 biomes"));

        String out = clickText("Desert");
        assertTrue(out.contains("Looking for Desert") && out.contains("Arrived in Desert"), out);
        assertTrue(level().getBiome(player().blockPosition()).is(Biomes.DESERT));
        // The travel must leave the player in Desert and standing in air, not inside a block.
        assertTrue(level().getBlockState(player().blockPosition()).isAir());

        // Tune switches the biome buttons to open the Sky Palette; escape comes back to the dial,
        // and Visit puts the buttons back to travelling.
        clickText("Tune");
        assertTrue(clickText("Desert").contains("[screen] Sky Palette"));
        assertTrue(run("key escape").contains("[screen] Genesis Dial"));
        clickText("Visit");
    }

    @Test
    void horizonTabStartsStormsAndHoldsClientOverrides() {
        clickText("Horizon");
        // The duration slider runs 1..60, and 5 shows up as "5m 00s left".
        slide(0, 1, 60, 5);
        clickText("Start");
        assertTrue(run("/genesis weather sandstorm").contains("5m 00s left"));
        clickText("Stop");
        assertEquals("Sandstorm: no", run("/genesis weather sandstorm"));

        assertFalse(HorizonOverrides.auroraHeld());
        // Forcing the aurora draws it on the next frame at the full configured intensity; pressing
        // again drops the hold, and the following frame shows a strength below that intensity.
        clickText("Force aurora");
        run("frame");
        assertTrue(AuroraRenderer.lastDrawn());
        assertEquals((float) HorizonClientConfig.auroraIntensity(), AuroraRenderer.lastStrength());
        clickText("Force aurora");
        run("frame");
        assertFalse(HorizonOverrides.auroraHeld());
        assertTrue(AuroraRenderer.lastStrength() < HorizonClientConfig.auroraIntensity());

        // 90 on the 0..359 heading slider points the wind straight along +z, which the tab labels
        // "90° S".
        slide(1, 0, 359, 90);
        assertEquals(1.0, WindField.direction(Minecraft.getInstance().level).z, 1e-9);
        assertTrue(texts().contains("90° S"));
        clickText("Free");
        assertFalse(HorizonOverrides.windHeld());
    }
}
