/*
 * Boots a host after a palette file is already on disk and checks which saved values the palette
 * store keeps and how they show in the game and in the editor. The static block must run before
 * ExampleHost.boot(), since the run directory property and the file have to exist when the store
 * loads.
 */
package com.brarora.horizon.client.palette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.host.ExampleHost;
import com.brarora.horizon.client.Screens;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The palette file is in place before the game starts, as after an earlier session. */
class PaletteStoreTest {
    private static final Identifier PLAINS = Identifier.fromNamespaceAndPath("genesis_horizon", "biome/plains_day");
    private static final ExampleHost HOST;

    static {
        // Profiles cover every case: plains is valid apart from fog_end and a five-digit
        // fog_color, desert has only bad values, one key is not a valid id, and forest is an array
        // rather than an object.
        try {
            Path run = Files.createTempDirectory("genesis-palette-test");
            System.setProperty("genesis.run.dir", run.toString());
            Path file = Files.createDirectories(run.resolve("config/genesis_horizon")).resolve("palette.json");
            Files.writeString(file, """
                    {"version": 1, "profiles": {
                      "genesis_horizon:biome/plains_day": {"sky_color": "#FF0000", "fog_start": 200, "fog_end": "far",
                          "cloud_color": "#80112233", "fog_color": "#12345"},
                      "genesis_horizon:biome/desert_day": {"sky_color": "not a colour", "fog_color": 12},
                      "Bad Id!": {"sky_color": "#00FF00"},
                      "genesis_horizon:biome/forest_day": [1, 2]}}
                    """);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Booted only once the file exists, so the saved values are in effect from the start.
        HOST = ExampleHost.boot();
    }

    @Test
    void savedEditsApplyFromTheStartAndOpenAsEditedButSaved() {
        // Shipped, the plains sky is blue; the saved red shows before the editor is ever opened.
        String sky = HOST.run("/genesis sky 0 64 0");
        // Takes the six hex digits after the first '#' in the sky report; the saved "#FF0000"
        // makes red 0xFF beat blue 0x00.
        int rgb = Integer.parseInt(sky.substring(sky.indexOf('#') + 1, sky.indexOf('#') + 7), 16);
        assertTrue((rgb >> 16) > (rgb & 0xFF), sky);
        assertTrue(HOST.run("/genesis palette").contains("[screen] Sky Palette"));
        Screens.click("plains");
        List<String> shown = Screens.texts();
        assertTrue(shown.containsAll(List.of("  #FF0000", "1 entries edited")), shown.toString());
        // Save stays inactive because what is loaded already matches what is saved.
        assertFalse(Screens.find("Save", 0).active);
    }

    @Test
    void onlyWellFormedValuesAreKeptAndHeldToTheirField() throws IOException {
        // Only plains survives; desert has no value that parses, and the bad id and the array are
        // dropped.
        assertEquals(1, PaletteStore.size());
        // Six digits on a field with a strength are full strength; eight are kept as written.
        assertEquals(Map.of(PaletteField.SKY_COLOR, 0xFFFF0000, PaletteField.FOG_START, 128.0F,
                PaletteField.CLOUD_COLOR, 0x80112233), PaletteStore.saved(PLAINS));

        // Saving a map that holds plains alone writes its colour as eight hex digits and leaves
        // desert out of the file.
        PaletteStore.save(Map.of(PLAINS, PaletteStore.saved(PLAINS)));
        String json = Files.readString(PaletteStore.file());
        assertTrue(json.contains("\"sky_color\": \"#FFFF0000\"") && json.contains("\"fog_start\": 128.0")
                && json.contains("\"cloud_color\": \"#80112233\"") && !json.contains("desert"), json);
    }
}
