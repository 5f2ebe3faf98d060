/*
 * Tests the Visual Settings panel, its presets, and the VisualSetting values behind them. fresh
 * closes any screen, resets every setting and deletes the preset library and shared folders, so
 * each test starts from defaults with no saved presets. Screen tests act through Screens clicks,
 * slides and mouse scrolls, then check the live HorizonClientConfig values and, through saved, the
 * line that the client TOML holds for a key. The last tests call PresetLibrary, VisualPreset and
 * VisualSetting directly to check how imports are filtered, how numbers are held to their option
 * and which types a setting accepts.
 */
package com.brarora.horizon.client.gui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.Screens;
import com.brarora.horizon.sky.SkyProfiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VisualSettingsScreenTest extends HostTest {
    /**
     * Saved presets live under the config folder; Share copies them to the game-directory folder,
     * and Import shared reads from there.
     */
    private static final Path LIBRARY = FMLPaths.CONFIGDIR.get().resolve("genesis_horizon/presets");
    private static final Path SHARED = FMLPaths.GAMEDIR.get().resolve("genesis-presets");

    @BeforeEach
    void fresh() throws IOException {
        Minecraft.getInstance().setScreen(null);
        VisualSettings.resetAll();
        for (Path folder : List.of(LIBRARY, SHARED)) {
            if (Files.isDirectory(folder)) {
                try (Stream<Path> files = Files.walk(folder)) {
                    // Reverse order deletes each file before its folder and the walked root last,
                    // since Files.delete fails on a directory that is not empty.
                    for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
                }
            }
        }
    }

    /** The value the client config file holds for {@code key}. */
    private static String saved(String key) throws IOException {
        // Multiline mode lets the anchors match any line of the file; the key goes into the
        // pattern unescaped, and the first matching line wins.
        Matcher m = Pattern.compile("(?m)^\\s*" + key + " = (.+)$")
                .matcher(Files.readString(FMLPaths.CONFIGDIR.get().resolve("genesis_horizon-client.toml")));
        assertTrue(m.find(), key);
        return m.group(1);
    }

    @Test
    void visualsOpensThePanelAndItsControlsSaveToTheClientConfig() throws IOException {
        assertTrue(run("/genesis visuals", "tick").contains("[screen] Visual Settings"));
        // A quarter along fog strength's track (0..1.5, step 0.05): 0.375, held to its step.
        Screens.slide("100%", 0, 0.25);
        assertEquals(0.4, HorizonClientConfig.FOG_STRENGTH.get(), 1e-9);
        // The rounded 0.4 reaches the file as well as the live config.
        assertEquals(0.4, Double.parseDouble(saved("fog_strength")), 1e-9);
        // A saved edit reloads the config during play, and the sky profiles take the new air transition.
        Screens.slide("1.2 s", 0, 0.0);
        assertEquals(HorizonClientConfig.AIR_TRANSITION.getAsDouble(), SkyProfiles.transitionSeconds(), 1e-6);
        // The slider pushed to its left end must give a transition shorter than the 1.2 s it
        // showed before.
        assertTrue(SkyProfiles.transitionSeconds() < 1.2F);
        // The footnote's line leaves eleven rows in view, so the twelfth is one scroll down.
        Minecraft.getInstance().scroll(100, 150, -1);
        Screens.clickRow("Snow overlay", 216);
        assertEquals("false", saved("snow_overlay"));
        List<String> shown = Screens.texts();
        // The three changes so far are fog, air transition and snow overlay; fog now shows as 40%
        // and the overlay as Off.
        assertTrue(shown.contains("40%") && shown.contains("Off") && shown.contains("3 settings changed"), shown.toString());

        Screens.click("Sky");
        Minecraft.getInstance().scroll(100, 150, -1);
        // Aurora detail is a whole number (8..48): half way is written as 28, not 28.0.
        Screens.slide("24", 0, 0.5);
        assertEquals("28", saved("aurora_steps"));
        // Escape closes the panel outright rather than going back to a parent.
        assertTrue(run("key escape").contains("[screen closed]"));
    }

    @Test
    void aShortWindowStillShowsWhatTheAtmosphereCosts() {
        run("/genesis visuals", "tick 40");
        // The screen is laid out again at 150 pixels tall; the Performance page must still fit the
        // particles cost line.
        Minecraft.getInstance().screen.init(Minecraft.getInstance(), 640, 150);
        Screens.click("Performance");
        assertTrue(Screens.texts().contains("particles"), Screens.texts().toString());
    }

    @Test
    void pagesScrollAndResetPageRestoresOnlyThatPage() throws IOException {
        run("/genesis visuals", "tick");
        Screens.slide("100%", 0, 0.25);
        assertFalse(Screens.texts().contains("Snow glare strength"));
        // Snow glare strength sits three scroll notches below the first view of the page.
        Minecraft.getInstance().scroll(100, 150, -1);
        Minecraft.getInstance().scroll(100, 150, -1);
        Minecraft.getInstance().scroll(100, 150, -1);
        assertTrue(Screens.texts().contains("Snow glare strength"));

        Screens.click("Particles");
        assertTrue(Screens.texts().contains("Mist density"));
        Screens.clickRow("Custom rain and snow", 216);
        assertFalse(HorizonClientConfig.WEATHER_RENDERING.getAsBoolean());
        // The count covers both pages: the fog change from the first page plus the weather toggle.
        assertTrue(Screens.texts().contains("2 settings changed"));

        // Reset page on Particles restores only that page's toggle, and its custom_rendering key
        // in the TOML, while fog stays at 0.4.
        Screens.click("Reset page");
        assertTrue(HorizonClientConfig.WEATHER_RENDERING.getAsBoolean());
        assertEquals("true", saved("custom_rendering"));
        assertEquals(0.4, HorizonClientConfig.FOG_STRENGTH.get(), 1e-9);
        assertTrue(Screens.texts().contains("1 settings changed"));
    }

    @Test
    void theModListScreenIsThisPanelAndLeadsToEverySetting() {
        // Any Screen serves as the parent here; the test checks only that the second Done returns
        // to it.
        Screen mods = new Screen(Component.literal("Mods")) { };
        var container = ModList.get().getModContainerById("genesis_horizon").orElseThrow();
        // The panel comes from the config screen factory the mod registers for genesis_horizon,
        // the same route the mod list takes.
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, mods);
        Minecraft.getInstance().setScreen(screen);
        assertInstanceOf(VisualSettingsScreen.class, screen);

        // All settings opens NeoForge's ConfigurationScreen, and its Done returns to this panel
        // rather than to the parent.
        Screens.click("All settings");
        assertInstanceOf(ConfigurationScreen.class, Minecraft.getInstance().screen);
        Screens.click("Done");
        assertSame(screen, Minecraft.getInstance().screen);
        Screens.click("Done");
        assertSame(mods, Minecraft.getInstance().screen);
    }

    @Test
    void presetsApplySaveShareDeleteAndImport() throws IOException {
        run("/genesis visuals", "tick");
        assertTrue(Screens.click("Presets").contains("[screen] Presets"));
        // The second Apply button belongs to the Cinematic built-in, which sets 14 settings, sun
        // size 1.5 among them.
        Screens.click("Apply", 1);
        assertTrue(Screens.texts().contains("Applied Cinematic (14 settings)"));
        assertEquals("1.5", saved("sun_size"));

        Screens.click("Preset name");
        run("type Misty Dawn!");
        Screens.click("Save");
        assertTrue(Screens.texts().contains("Saved Misty Dawn! (14 settings)"));
        // The display name keeps its punctuation, but the file name is lower-cased, with the space
        // turned into an underscore and the "!" dropped.
        Path kept = LIBRARY.resolve("misty_dawn.json");
        String json = Files.readString(kept);
        assertTrue(json.contains("\"name\": \"Misty Dawn!\"") && json.contains("\"sky.sun_size\": 1.5"), json);

        // The panel was sized for the four built-ins: the new row is one notch down.
        Minecraft.getInstance().scroll(100, 60, -1);
        assertTrue(Screens.texts().contains("Misty Dawn!"));
        Screens.click("Share");
        assertTrue(Files.isRegularFile(SHARED.resolve("misty_dawn.json")));
        Screens.click("Delete");
        assertFalse(Files.exists(kept));
        assertFalse(Screens.texts().contains("Misty Dawn!"));

        Screens.click("Import shared");
        // Import brings the shared copy back into the library, and after a reset, the fourth Apply
        // row is the imported preset.
        assertTrue(Screens.texts().contains("Imported 1 from genesis-presets"));
        assertTrue(Files.isRegularFile(kept));
        VisualSettings.resetAll();
        Minecraft.getInstance().scroll(100, 60, -1);
        Screens.click("Apply", 3);
        assertTrue(Screens.texts().contains("Applied Misty Dawn! (14 settings)"));
        assertEquals(1.5, HorizonClientConfig.SUN_SIZE.get());
    }

    @Test
    void importSkipsBrokenPresetsAndApplyTakesOnlyWhatItKnows() throws IOException {
        Files.createDirectories(SHARED);
        Files.writeString(SHARED.resolve("broken.json"), "{ \"name\": ");
        Files.writeString(SHARED.resolve("list.json"), "[1, 2]");
        Files.writeString(SHARED.resolve("odd_name.json"), "{\"name\": {\"a\": 1}, \"values\": {}}");
        Files.writeString(SHARED.resolve("notes.txt"), "{\"name\": \"Text\"}");
        Files.writeString(SHARED.resolve("good.json"), """
                {"name": "Good One", "values": {"sky.sun_size": 2.0, "sky.stars": false, "sky.moon_size": "big", "no.such": 1}}""");
        // Only good.json counts: broken.json is not valid JSON, list.json is an array,
        // odd_name.json has a name that is not a string, and notes.txt does not end in .json.
        assertEquals(1, PresetLibrary.importAll());

        VisualPreset good = PresetLibrary.saved().getFirst();
        assertEquals(List.of("Good One"), PresetLibrary.saved().stream().map(VisualPreset::id).toList());
        // The moon size given as "big" is dropped when the preset loads, while the unknown key
        // no.such is kept.
        assertEquals(Set.of("sky.sun_size", "sky.stars", "no.such"), good.values().keySet());
        HorizonClientConfig.MOON_SIZE.set(3.0);
        // Only the sun size and stars values are applied; no.such matches no setting, so the count
        // is 2, and MOON_SIZE then reads 1.1 rather than the 3.0 set just before.
        assertEquals(2, good.apply());
        assertEquals(2.0, HorizonClientConfig.SUN_SIZE.get());
        assertFalse(HorizonClientConfig.STARS.getAsBoolean());
        assertEquals(1.1, HorizonClientConfig.MOON_SIZE.get());
        // A name with no letters or digits yields no file, and save returns null.
        assertNull(PresetLibrary.save(" ?! "));
    }

    @Test
    void numbersAreHeldToTheirOptionAndTogglesTakeOnlyBooleans() {
        VisualSetting.Number steps = (VisualSetting.Number) VisualSettings.byId("atmosphere.aurora_steps");
        // 1000 is clamped to the top of 8..48 and still counts as written; the string "12" is
        // refused and leaves 48 in place.
        assertTrue(steps.write(1000));
        assertEquals(48, steps.read());
        assertFalse(steps.write("12"));
        assertEquals(48, steps.read());

        VisualSetting.Number fog = (VisualSetting.Number) VisualSettings.byId("atmosphere.fog_strength");
        // Below the range, the value is clamped to 0.
        fog.write(-3);
        assertEquals(0.0, fog.read());
        // Within half a step (0.05) of the default still counts as the default.
        fog.write(1.02);
        assertTrue(fog.isDefault());
        fog.write(1.05);
        assertFalse(fog.isDefault());

        VisualSetting stars = VisualSettings.byId("sky.stars");
        // A toggle refuses the number 0 and keeps its true value.
        assertFalse(stars.write(0));
        assertEquals(true, stars.read());
    }
}
