package com.brarora.horizon.client.palette;

import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.sky.PaletteOverrides;
import com.brarora.horizon.sky.SkyProfile;
import com.brarora.horizon.sky.SkyProfiles;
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
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * The palette's saved values across sessions: a config file, keyed by profile id, holding each
 * profile's delta from the loaded profile, so only what was tuned is written down. Read once, and
 * applied whenever profiles load.
 */
public final class PaletteStore {

    private static final int VERSION = 1;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Each profile's delta from the loaded profile, as read from the file or last saved. */
    private static final Map<Identifier, Map<PaletteField, Object>> SAVED = new LinkedHashMap<>();

    /** Whether the file has been read yet. */
    private static boolean loaded;

    private PaletteStore() {
    }

    /** The file the palette saves to. */
    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("genesis_horizon").resolve("palette.json");
    }

    /** Wires the store in: reads the saved values now, and applies them whenever profiles load. */
    public static void install() {
        // The file is read before the hook is registered. A profile load that follows then finds
        // the saved values in place.
        load();
        PaletteOverrides.whenProfilesLoad(PaletteStore::applyAll);
    }

    /** Whether no profile holds saved values. */
    public static boolean isEmpty() {
        load();
        return SAVED.isEmpty();
    }

    /** How many profiles hold saved values. */
    public static int size() {
        load();
        return SAVED.size();
    }

    /** A profile's saved values, empty when nothing of it was kept. An immutable copy. */
    public static Map<PaletteField, Object> saved(Identifier id) {
        load();
        Map<PaletteField, Object> delta = SAVED.get(id);
        // This is a copy, so callers cannot change what is saved.
        return delta == null ? Map.of() : Map.copyOf(delta);
    }

    /** Seeds an entry with the profile's saved values, reporting whether it held anything. */
    public static boolean seed(Identifier id, PaletteEntry entry) {
        load();
        Map<PaletteField, Object> delta = SAVED.get(id);
        if (delta == null || delta.isEmpty()) return false;
        // Colours arrive as Integer and magnitudes as Float, the same types readDelta produces.
        delta.forEach(entry::setRaw);
        return true;
    }

    /** Replaces the saved values with {@code deltas}, dropping empty ones, and rewrites the file. */
    public static void save(Map<Identifier, Map<PaletteField, Object>> deltas) throws IOException {
        load();
        // Clearing first means a profile missing from deltas is dropped from the file. If write
        // throws, the in-memory values have already been replaced.
        SAVED.clear();
        deltas.forEach((id, delta) -> {
            // The emptiness check also matters for the copy: EnumMap's copy constructor throws on
            // an empty map that is not itself an EnumMap.
            if (!delta.isEmpty()) SAVED.put(id, new EnumMap<>(delta));
        });
        write();
    }

    /** Applies the saved values to every loaded profile that has them. */
    public static void applyAll(RegistryAccess access) {
        load();
        // When nothing is saved this returns before the debug log.
        if (SAVED.isEmpty()) return;
        int applied = 0;
        for (Map.Entry<Identifier, SkyProfile> entry : SkyProfiles.loaded(access).entrySet()) {
            Identifier id = entry.getKey();
            Map<PaletteField, Object> delta = SAVED.get(id);
            if (delta == null || delta.isEmpty()) continue;
            // Each call rebuilds from the freshly loaded profile, so a delta is applied to the
            // profile once and does not stack over earlier overrides.
            PaletteEntry current = new PaletteEntry(entry.getValue());
            delta.forEach(current::setRaw);
            PaletteOverrides.put(id, current.toProfile());
            applied++;
        }
        GenesisHorizon.LOGGER.debug("Palette: applied {} saved profile(s)", applied);
    }

    /** Reads the file, once; a damaged file is logged. */
    private static void load() {
        if (loaded) return;
        // This is set before reading, so a damaged file is tried only once. Entries read before a
        // failure stay in SAVED.
        loaded = true;
        Path path = file();
        if (!Files.isRegularFile(path)) return;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // A root that is not an object, or a "profiles" member that is not an object, throws.
            // The catch below takes it as a damaged file.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject profiles = root.getAsJsonObject("profiles");
            if (profiles == null) return;
            for (Map.Entry<String, JsonElement> entry : profiles.entrySet()) {
                Identifier id = Identifier.tryParse(entry.getKey());
                // Entries whose id does not parse, or whose value is not an object, are skipped.
                if (id == null || !entry.getValue().isJsonObject()) continue;
                Map<PaletteField, Object> delta = readDelta(entry.getValue().getAsJsonObject());
                if (!delta.isEmpty()) SAVED.put(id, delta);
            }
            GenesisHorizon.LOGGER.info("Palette: read {} saved profile(s) from {}", SAVED.size(), path);
        } catch (RuntimeException | IOException exception) {
            GenesisHorizon.LOGGER.warn("Could not read the saved palette at {}", path, exception);
        }
    }

    /** A profile's object as a delta, keeping only the keys it holds and holding each to its control. */
    private static Map<PaletteField, Object> readDelta(JsonObject json) {
        Map<PaletteField, Object> delta = new EnumMap<>(PaletteField.class);
        for (PaletteField field : PaletteField.values()) {
            // Keys in the file are lowercase constant names, not key(). For example "fog_start",
            // not "fog_start_distance".
            JsonElement element = json.get(jsonKey(field));
            if (element == null || !element.isJsonPrimitive()) continue;
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (field.isColour()) {
                // getAsString also returns the text of a number, so a numeric colour is read as
                // hex digits.
                Integer colour = parseColour(primitive.getAsString(), field);
                if (colour != null) delta.put(field, colour);
            } else if (primitive.isNumber()) {
                // Magnitudes are snapped and held to range on read. A non-number is ignored.
                delta.put(field, field.clamp(primitive.getAsFloat()));
            }
        }
        return delta;
    }

    private static void write() throws IOException {
        Path path = file();
        Files.createDirectories(path.getParent());
        JsonObject profiles = new JsonObject();
        SAVED.forEach((id, delta) -> {
            JsonObject entry = new JsonObject();
            for (PaletteField field : PaletteField.values()) {
                Object value = delta.get(field);
                // Only Integer and Float values are written. A value of any other type is dropped.
                if (value instanceof Integer colour) {
                    entry.addProperty(jsonKey(field), hexOf(colour, field));
                } else if (value instanceof Float number) {
                    entry.addProperty(jsonKey(field), number);
                }
            }
            // A profile with nothing writable is left out of the file.
            if (entry.size() > 0) profiles.add(id.toString(), entry);
        });
        JsonObject root = new JsonObject();
        root.addProperty("version", VERSION);
        root.add("profiles", profiles);
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            writer.write('\n');
        }
        GenesisHorizon.LOGGER.info("Palette: saved {} profile(s) to {}", SAVED.size(), path);
    }

    private static String jsonKey(PaletteField field) {
        return field.name().toLowerCase(Locale.ROOT);
    }

    private static String hexOf(int packed, PaletteField field) {
        // For fields with a strength, 0x80FF0000 is written as "#80FF0000". Other fields drop the
        // alpha and give "#FF0000".
        return field.hasStrength()
                ? String.format(Locale.ROOT, "#%08X", packed)
                : String.format(Locale.ROOT, "#%06X", packed & 0x00FFFFFF);
    }

    private static @Nullable Integer parseColour(String text, PaletteField field) {
        // Every '#' is removed, not only a leading one.
        String cleaned = text.trim().replace("#", "");
        try {
            // Eight hex digits can exceed the int range, so the value is parsed as a long and the
            // cast keeps the low 32 bits.
            long value = Long.parseLong(cleaned, 16);
            // Eight digits are kept as written, even for a field without strength.
            if (cleaned.length() == 8) return (int) value;
            if (cleaned.length() != 6) return null;
            // Six digits on a field with strength get full alpha: "FF8800" becomes 0xFFFF8800.
            // Other lengths give null.
            return field.hasStrength() ? (int) (0xFF000000L | value) : (int) value;
        } catch (NumberFormatException exception) {
            return null;
        }
    }
}
