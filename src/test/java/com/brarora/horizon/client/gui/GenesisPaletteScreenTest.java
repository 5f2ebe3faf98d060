/*
 * Exercises the Sky Palette editor. Before each test, PaletteStore is emptied, every in-memory
 * edit is reverted, and the editor is opened at noon on the plains profile. Results are read back
 * in three ways: the /genesis sky report, parsed by sky for the hex colour and by figure for a
 * labelled number; the GenesisPalette entries and their edit count; and the files that Keep, Save
 * and Export write. Edits act as live previews until they are saved, and Revert, Revert all or
 * Discard drop them.
 */
package com.brarora.horizon.client.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.Screens;
import com.brarora.horizon.client.palette.GenesisPalette;
import com.brarora.horizon.client.palette.PaletteField;
import com.brarora.horizon.client.palette.PaletteStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GenesisPaletteScreenTest extends HostTest {
    /**
     * Daytime profile ids for plains and desert, used to compare their entries directly after a
     * copy.
     */
    private static final Identifier PLAINS = Identifier.fromNamespaceAndPath("genesis_horizon", "biome/plains_day");
    private static final Identifier DESERT = Identifier.fromNamespaceAndPath("genesis_horizon", "biome/desert_day");

    /** Opens the editor at noon (so the plains day profile alone colours the sky) on plains. */
    @BeforeEach
    void openOnPlainsAtNoon() throws IOException {
        // Any screen left open by an earlier test is closed first, so the command opens a new
        // editor.
        Minecraft.getInstance().setScreen(null);
        PaletteStore.save(Map.of());
        // The extra tick after the command lets the editor open before its marker is checked.
        assertTrue(run("/genesis palette", "tick").contains("[screen] Sky Palette"));
        GenesisPalette.revertAll();
        Screens.click("Noon");
        Screens.click("plains");
    }

    /** The sky colour {@code /genesis sky} reports at x, as {r, g, b}. */
    private static int[] sky(int x) {
        // The report has to contain a six-digit hex colour after "Sky #", or the test fails here.
        Matcher m = Pattern.compile("Sky #(\\p{XDigit}{6})").matcher(run("/genesis sky " + x + " 64 0"));
        assertTrue(m.find());
        int rgb = Integer.parseInt(m.group(1), 16);
        // Splits a 24-bit colour into channels: 0x336699 becomes {51, 102, 153}.
        return new int[] {rgb >> 16, rgb >> 8 & 0xFF, rgb & 0xFF};
    }

    /** The figure {@code /genesis sky} reports at x after {@code label}, e.g. "Air: mist". */
    private static String figure(String label, int x) {
        // The label goes into the pattern as it is, so it must not contain regex symbols; the
        // capture takes the digits and dots that follow, such as "1.00".
        Matcher m = Pattern.compile(label + " ([\\d.]+)").matcher(run("/genesis sky " + x + " 64 0"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void paletteOpensOnTheProfilesAndAPickedColourReachesTheSkyAndPaletteJson() throws IOException {
        List<String> shown = Screens.texts();
        assertTrue(shown.containsAll(List.of("badlands", "desert", "forest", "plains", "snowy plains", "taiga",
                "genesis_horizon:biome/plains_day", "  #78A7FF")), shown.toString());
        int[] before = sky(0);
        // Baseline: the plains noon sky is not red-leaning, so a red reading later can only come
        // from the edit.
        assertFalse(before[0] > before[2]);

        assertTrue(Screens.click("  #78A7FF").contains("[screen] Sky colour"));
        // After End, seven backspaces clear a seven-character value such as #78A7FF before the new
        // hex is typed.
        Screens.click("Hex");
        run("key end");
        for (int i = 0; i < 7; i++) run("key backspace");
        run("type FF0000");
        Screens.click("Keep");
        // Keep adds the colour to the saved swatches file straight away, before the edit itself is
        // saved.
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("genesis_horizon/palette_colours.txt")).contains("#FF0000"));
        assertTrue(Screens.click("Done").contains("[screen] Sky Palette"));
        assertTrue(Screens.texts().containsAll(List.of("  #FF0000", "1 unsaved edits")));
        int[] red = sky(0);
        assertTrue(red[0] > 200 && red[1] < 40 && red[2] < 40, red[0] + " " + red[1] + " " + red[2]);

        Screens.click("Save");
        assertTrue(Screens.texts().contains("Saved 1 profiles."));
        String json = Files.readString(PaletteStore.file());
        // The profile JSON stores the colour with a leading alpha byte, #FFFF0000.
        assertTrue(json.contains("\"genesis_horizon:biome/plains_day\"") && json.contains("\"sky_color\": \"#FFFF0000\""), json);

        Screens.click("Revert");
        assertTrue(Screens.texts().contains("  #78A7FF"));
        // After Revert the sky's red channel is back within 4 of its reading before the edit.
        assertTrue(Math.abs(before[0] - sky(0)[0]) < 4);
    }

    @Test
    void aSliderEditTakesEffectAndSaveAndExportWriteIt() throws IOException {
        Screens.click("forest");
        Screens.click("Mist");
        // The shipped mist figure is kept so that Revert all can be checked against it.
        String shipped = figure("Air: mist", 300);
        Screens.slide(": 0.15", 0, 0.5);
        assertEquals("1.00", figure("Air: mist", 300));
        assertTrue(Screens.texts().contains("1 unsaved edits"));
        // The first unsaved edit lays the panel out again on the next tick, turning Save on.
        run("tick");
        Screens.click("Save");
        assertTrue(Files.readString(PaletteStore.file()).contains("\"mist_density\": 1.0"));

        Screens.click("Export");
        // Export writes a data pack folder into the game directory, with the profile JSON and a
        // pack.mcmeta.
        Path export = FMLPaths.GAMEDIR.get().resolve("genesis-palette");
        String pack = Files.readString(export.resolve("data/genesis_horizon/genesis_horizon/sky_profile/palette.json"));
        assertTrue(pack.contains("\"biome/forest_day\"") && pack.contains("\"genesis_horizon:visual/mist_density\""), pack);
        assertTrue(Files.isRegularFile(export.resolve("pack.mcmeta")));
        Screens.click("Revert all");
        assertEquals(shipped, figure("Air: mist", 300));
    }

    @Test
    void anEditedNightProfileKeepsTheStarsNoFieldCovers() {
        // At midnight the night profile drives the sky; an edit to its strength must leave the
        // star figure as it was, since no edited field covers the stars.
        Screens.click("Midnight");
        Screens.click("Night");
        String stars = figure("Night: stars", 0);
        Screens.slide("Strength: 1.00", 0, 0.5);
        assertEquals(1, GenesisPalette.editedCount());
        assertEquals(stars, figure("Night: stars", 0));
    }

    @Test
    void theFiltersKeepTheirFocusAsTheListsNarrow() {
        Screens.click("Search");
        // A tick after each keystroke lets the list narrow; if the search box lost focus on a
        // relayout, the later letters would not arrive. Save staying visible shows the panel was
        // laid out again around the filter.
        run("type t", "tick", "type a", "tick", "key h", "tick");
        List<String> shown = Screens.texts();
        assertTrue(shown.contains("taiga") && !shown.contains("forest") && shown.contains("Save"), shown.toString());

        Screens.click("Copy to...");
        Screens.click("Search");
        run("type d", "tick", "type e", "tick");
        shown = Screens.texts();
        // Entries in the copy list carry a checkbox mark, and the filter narrows that list too.
        assertTrue(shown.contains("☐ desert") && !shown.contains("☐ badlands"), shown.toString());
    }

    @Test
    void copyToTakesTheTabOntoTheTickedEntries() {
        // Lowering plains' strength gives it a sky colour unlike desert's, so the copy can be seen
        // to arrive.
        Screens.slide("Strength: 1.00", 0, 0.5);
        var plains = GenesisPalette.entry(PLAINS);
        int tint = plains.colour(PaletteField.SKY_COLOR, 0);
        assertNotEquals(GenesisPalette.entry(DESERT).colour(PaletteField.SKY_COLOR, 0), tint);

        assertTrue(Screens.click("Copy to...").contains("[screen] Copy Values"));
        Screens.click("☐ desert");
        Screens.click("Copy to 1");
        // The copy moves 4 fields; after it, both plains and desert count as edited.
        assertTrue(Screens.texts().contains("Copied to 1 entries (4 fields)"));
        assertEquals(tint, GenesisPalette.entry(DESERT).colour(PaletteField.SKY_COLOR, 0));
        assertEquals(plains.colour(PaletteField.FOG_COLOR, 0), GenesisPalette.entry(DESERT).colour(PaletteField.FOG_COLOR, 0));
        Screens.click("Back");
        assertEquals(2, GenesisPalette.editedCount());
    }

    @Test
    void closingWithUnsavedEditsAsksOnceThenDropsThePreview() {
        Screens.click("desert");
        // Desert is measured at x 700, where its profile colours the sky.
        int[] shipped = sky(700);
        // No strength leaves the base sky (vanilla's colour) showing through.
        Screens.slide("Strength: 1.00", 0, 0.0);
        assertFalse(Arrays.equals(shipped, sky(700)));
        // The first Done closes nothing and returns no screen marker, only the warning; Discard
        // then closes the editor and the sky returns to the shipped reading.
        assertTrue(Screens.click("Done").isEmpty());
        assertTrue(Screens.texts().contains("1 unsaved edits. Close again to discard them."));
        assertTrue(Screens.click("Discard").contains("[screen closed]"));
        assertArrayEquals(shipped, sky(700));
    }
}
