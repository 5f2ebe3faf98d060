package com.brarora.horizon.client.compat;

import com.brarora.horizon.GenesisHorizon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * The Sodium fog occlusion setting, read and changed in its options file.
 *
 * <p>Sodium is not a dependency, so this reads its options file defensively and,
 * when asked, writes the whole parsed tree back with the one setting changed.
 *
 * <p>The scan only reads through {@link #present} and {@link #fogOcclusionOn}.
 * The edit lives behind a finding's fix, so the file is only written when the
 * player asks for it.
 */
public final class SodiumOptions {

    /** The loaders that own the switch, lowercase. */
    private static final List<String> OWNERS = List.of("sodium", "embeddium", "rubidium");

    private static final String FILE = "sodium-options.json";
    private static final String SECTION = "performance";
    private static final String KEY = "use_fog_occlusion";

    /** Where the file is copied before it is written. */
    private static final String BACKUP = FILE + ".genesis-backup";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private SodiumOptions() {
    }

    /** The loader we will be touching, by its name, or an empty string. */
    public static String owner() {
        // The first loaded id in OWNERS is the one named.
        for (String id : OWNERS) {
            if (ModList.get().isLoaded(id)) {
                return Compatibility.nameOf(id);
            }
        }
        return "";
    }

    /** Whether there is a settings file to read. */
    public static boolean present() {
        // An empty owner means none of the loaders is loaded, so the file is not even checked.
        return !owner().isEmpty() && Files.isRegularFile(file());
    }

    /**
     * Whether occlusion is on, which is what the finding is about.
     *
     * <p>A file we cannot read answers {@code false}: no finding.
     */
    public static boolean fogOcclusionOn() {
        JsonObject root = read();
        if (root == null || !root.has(SECTION) || !root.get(SECTION).isJsonObject()) {
            return false;
        }
        JsonElement value = root.getAsJsonObject(SECTION).get(KEY);
        // Only a JSON boolean counts. A string "true" or a number answers false.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                && value.getAsBoolean();
    }

    /**
     * Turn occlusion off, after copying the file as it was to {@link #BACKUP}.
     *
     * @return whether the file was written
     */
    public static boolean turnFogOcclusionOff() {
        JsonObject root = read();
        // If the section is missing or not an object, nothing is written; the section is not
        // created.
        if (root == null || !root.has(SECTION) || !root.get(SECTION).isJsonObject()) {
            return false;
        }

        Path path = file();
        try {
            // The backup is taken before anything changes. REPLACE_EXISTING means each fix
            // overwrites the last backup, so it holds the file as it was just before the latest
            // write.
            Files.copy(path, path.resolveSibling(BACKUP), StandardCopyOption.REPLACE_EXISTING);

            // Only this key changes. The rest of the parsed tree is written back pretty-printed,
            // so the layout may differ from the original file.
            root.getAsJsonObject(SECTION).addProperty(KEY, false);
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
                writer.write('\n');
            }
            GenesisHorizon.LOGGER.info("Turned {}.{} off in {} at the player's request; "
                    + "the original is at {}", SECTION, KEY, path, BACKUP);
            return true;
        } catch (IOException failure) {
            GenesisHorizon.LOGGER.warn("Could not write {}", path, failure);
            return false;
        }
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE);
    }

    /** The whole file, or {@code null} when it is absent, unreadable, or not a JSON object. */
    private static @Nullable JsonObject read() {
        Path path = file();
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try (var reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            return root.isJsonObject() ? root.getAsJsonObject() : null;
        } catch (IOException | RuntimeException failure) {
            // A file mid-write, or one that does not parse. No finding.
            GenesisHorizon.LOGGER.debug("Could not read {}", path, failure);
            return null;
        }
    }
}
