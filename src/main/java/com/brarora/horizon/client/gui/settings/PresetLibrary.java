package com.brarora.horizon.client.gui.settings;

import com.brarora.horizon.GenesisHorizon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * Stores the presets the player keeps, on disk.
 *
 * <p>Two folders:
 * <ul>
 *   <li>the <b>library</b> ({@code config/genesis_horizon/presets/}) — the
 *       player's own presets, with the settings left at their default omitted;</li>
 *   <li>the <b>exchange</b> folder ({@code genesis-presets/} in the game
 *       directory) — a plain folder of presets to share: a file dropped here
 *       is copied into the library on import.</li>
 * </ul>
 * </p>
 *
 * <p>A preset is one small JSON document. A broken preset logs a warning and
 * is skipped.</p>
 */
public final class PresetLibrary {
    private static final String LIBRARY_DIR = "presets";
    public static final String EXCHANGE_DIR = "genesis-presets";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private PresetLibrary() {
    }

    private static Path library() {
        return FMLPaths.CONFIGDIR.get().resolve("genesis_horizon").resolve(LIBRARY_DIR);
    }

    private static Path exchange() {
        return FMLPaths.GAMEDIR.get().resolve(EXCHANGE_DIR);
    }

    /** The file name a preset gets, from the name the player typed. */
    public static String fileName(String name) {
        // Each character that is not a letter or digit becomes an underscore, then leading and
        // trailing underscores are stripped: "  Misty Dawn! " gives "misty_dawn". Names that
        // differ only in case or punctuation share one file.
        var cleaned = new StringBuilder(name.length());
        for (char c : name.trim().toLowerCase(Locale.ROOT).toCharArray()) {
            cleaned.append(Character.isLetterOrDigit(c) ? c : '_');
        }
        // A name made of punctuation alone would vanish into a file without a
        // name, so such a preset is rejected rather than saved unfindable.
        while (!cleaned.isEmpty() && cleaned.charAt(0) == '_') {
            cleaned.deleteCharAt(0);
        }
        while (!cleaned.isEmpty() && cleaned.charAt(cleaned.length() - 1) == '_') {
            cleaned.deleteCharAt(cleaned.length() - 1);
        }
        return cleaned.toString();
    }

    /** Every preset the player kept, in file name order. */
    public static List<VisualPreset> saved() {
        return read(library());
    }

    /** Saves the current adjustments as a preset of that name, or null when the name is empty or the write fails. */
    public static @Nullable VisualPreset save(String name) {
        // Only the file name is cleaned. The preset keeps the trimmed name as typed, and that name
        // is what the "name" field records and the label shows.
        String stem = fileName(name);
        if (stem.isEmpty()) {
            return null;
        }
        VisualPreset preset = VisualPreset.capture(name.trim());
        // Writing truncates any existing file with the same stem, so saving under a taken name
        // overwrites that preset.
        return write(library().resolve(stem + ".json"), preset) ? preset : null;
    }

    public static boolean delete(VisualPreset preset) {
        if (preset.builtIn()) {
            return false;
        }
        // The file is found again from the name, derived the same way save derived it.
        Path file = library().resolve(fileName(preset.id()) + ".json");
        try {
            return Files.deleteIfExists(file);
        } catch (IOException e) {
            GenesisHorizon.LOGGER.warn("Could not delete the preset {}", file, e);
            return false;
        }
    }

    /** Copies a preset into the folder used to share. Returns the file written, or null on failure. */
    public static @Nullable Path export(VisualPreset preset) {
        Path file = exchange().resolve(fileName(preset.id()) + ".json");
        return write(file, preset) ? file : null;
    }

    /**
     * Takes in every preset found in the exchange folder.
     *
     * @return how many were added to the library
     */
    public static int importAll() {
        int taken = 0;
        // Each shared preset is rewritten into the library under the name it carries, replacing
        // any library file with the same stem. The count is of successful writes, replacements
        // included.
        for (VisualPreset preset : read(exchange())) {
            if (write(library().resolve(fileName(preset.id()) + ".json"), preset)) {
                taken++;
            }
        }
        return taken;
    }

    /** The folder to drop shared presets into, for display to the player. */
    public static Path exchangeFolder() {
        return exchange();
    }

    private static List<VisualPreset> read(Path folder) {
        // A missing folder yields an empty list.
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        List<VisualPreset> presets = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder)) {
            // Only .json files are read. Sorting the paths gives file name order.
            files.filter(file -> file.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .forEach(file -> {
                        VisualPreset preset = readOne(file);
                        if (preset != null) {
                            presets.add(preset);
                        }
                    });
        } catch (IOException e) {
            GenesisHorizon.LOGGER.warn("Could not list the presets in {}", folder, e);
        }
        return presets;
    }

    private static @Nullable VisualPreset readOne(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            // Without a "name" field the file's stem is used. A "name" that is an object or array
            // throws and lands in the catch, which skips the file.
            String name = object.has("name")
                    ? object.get("name").getAsString()
                    : file.getFileName().toString().replace(".json", "");

            Map<String, Object> values = new LinkedHashMap<>();
            // Values that are neither booleans nor numbers are dropped, so a setting stored as a
            // string is ignored.
            if (object.has("values") && object.get("values").isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("values").entrySet()) {
                    Object value = unwrap(entry.getValue());
                    if (value != null) {
                        values.put(entry.getKey(), value);
                    }
                }
            }
            // Everything read from disk counts as player-saved, so it can be shared and deleted.
            return new VisualPreset(name, false, values);
        } catch (IOException | RuntimeException e) {
            GenesisHorizon.LOGGER.warn("Could not read the preset {}", file, e);
            return null;
        }
    }

    private static @Nullable Object unwrap(JsonElement element) {
        if (element instanceof JsonPrimitive primitive) {
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                // Every number is read back as a double.
                return primitive.getAsDouble();
            }
        }
        return null;
    }

    private static boolean write(Path file, VisualPreset preset) {
        JsonObject root = new JsonObject();
        root.addProperty("name", preset.id());
        JsonObject values = new JsonObject();
        preset.values().forEach((id, value) -> {
            // Only booleans and numbers are stored, matching what unwrap accepts. An integer such
            // as 12 is written as 12 and comes back as 12.0.
            if (value instanceof Boolean flag) {
                values.addProperty(id, flag);
            } else if (value instanceof Number number) {
                values.addProperty(id, number);
            }
        });
        root.add("values", values);

        try {
            // Creates the library or exchange folder on first use.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
                writer.write('\n');
            }
            return true;
        } catch (IOException e) {
            GenesisHorizon.LOGGER.warn("Could not write the preset {}", file, e);
            return false;
        }
    }
}
