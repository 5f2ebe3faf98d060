package com.brarora.horizon.client.palette;

import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.sky.PaletteOverrides;
import com.brarora.horizon.sky.SkyProfile;
import com.brarora.horizon.sky.SkyProfileSet;
import com.brarora.horizon.sky.SkyProfiles;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

/**
 * The colour-correction authoring tool, as a store.
 * <p>
 * {@link PaletteStore} keeps the saved edits on disk. This keeps the live
 * {@link PaletteEntry entries} the editor scrubs, turns a working table into
 * writable profiles, and saves or exports them.
 */
public final class GenesisPalette {

    /** Where exported fixes land, inside a resource pack. */
    public static final String EXPORT_DIR = "genesis-palette";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String BIOME_FOLDER = "biome/";
    /** Name of the single file every exported profile is written to. */
    private static final String EXPORT_FILE = "palette";
    /** Order of the exported profile set. */
    private static final int EXPORT_ORDER = 1000;

    /**
     * Both are rebuilt by open in id order. IDS keeps that order for ids(), siblings and
     * profileFor.
     */
    private static final Map<Identifier, PaletteEntry> ENTRIES = new LinkedHashMap<>();
    private static final List<Identifier> IDS = new ArrayList<>();
    /**
     * Set only by a successful open and kept afterwards. While it is null, close, export and
     * profileFor do nothing.
     */
    private static @Nullable RegistryAccess registries;

    private GenesisPalette() {
    }

    /**
     * Load every profile into the working table, seed it with the saved edits
     * and apply the edited ones. Returns false when none are present, which is
     * when the editor does not open.
     */
    public static boolean open(RegistryAccess access) {
        Map<Identifier, SkyProfile> profiles = SkyProfiles.loaded(access);
        // Returns before touching any state, so the previous table and registries stay as they
        // were.
        if (profiles.isEmpty()) {
            return false;
        }
        registries = access;
        ENTRIES.clear();
        IDS.clear();
        // Sorting by the id's string gives a stable order from one open to the next.
        profiles.entrySet().stream()
                .sorted(Comparator.comparing(result -> result.getKey().toString()))
                .forEach(result -> {
                    Identifier id = result.getKey();
                    IDS.add(id);
                    PaletteEntry entry = new PaletteEntry(result.getValue());
                    // Saved edits are seeded first, then marked saved. They still differ from the
                    // shipped values, so isEdited holds and apply pushes them, but they do not
                    // count as unsaved.
                    PaletteStore.seed(id, entry);
                    entry.markSaved();
                    ENTRIES.put(id, entry);
                });
        // Runs only once every entry is built.
        ENTRIES.keySet().forEach(GenesisPalette::apply);
        return !IDS.isEmpty();
    }

    /**
     * Write the working table's changes to the palette file. Returns how many
     * profiles carried a fix.
     */
    public static int save() throws IOException {
        // Profiles whose values match what the pack shipped are left out of what the store is
        // given.
        Map<Identifier, Map<PaletteField, Object>> deltas = new LinkedHashMap<>();
        for (Map.Entry<Identifier, PaletteEntry> entry : ENTRIES.entrySet()) {
            Map<PaletteField, Object> delta = entry.getValue().delta();
            if (!delta.isEmpty()) {
                deltas.put(entry.getKey(), delta);
            }
        }
        PaletteStore.save(deltas);
        // Only reached if the store wrote without throwing. On failure every entry keeps counting
        // as unsaved.
        ENTRIES.values().forEach(PaletteEntry::markSaved);
        return deltas.size();
    }

    /** How many profiles hold a change that {@link #save} has not written yet. */
    public static int unsavedCount() {
        return (int) ENTRIES.values().stream().filter(PaletteEntry::isUnsaved).count();
    }

    /** Every loaded profile, sorted by id. */
    public static List<Identifier> ids() {
        // A copy, so callers cannot reorder or change IDS.
        return List.copyOf(IDS);
    }

    public static @Nullable PaletteEntry entry(Identifier id) {
        return ENTRIES.get(id);
    }

    /** Whether the profile lives under {@code biome/}. */
    public static boolean isBiome(Identifier id) {
        return id.getPath().startsWith(BIOME_FOLDER);
    }

    /**
     * The readable core of a key. {@code biome/savanna_plateau_day} reads as
     * {@code savanna_plateau} and {@code spring} stays spring.
     */
    public static String shortName(Identifier id) {
        String path = id.getPath();
        if (path.startsWith(BIOME_FOLDER)) {
            path = path.substring(BIOME_FOLDER.length());
        }
        // Only one suffix is removed, and "_day" is checked first.
        if (path.endsWith("_day")) {
            return path.substring(0, path.length() - "_day".length());
        }
        if (path.endsWith("_night")) {
            return path.substring(0, path.length() - "_night".length());
        }
        return path;
    }

    /** Push this profile's working table onto the live blend. */
    public static void apply(Identifier id) {
        PaletteEntry entry = ENTRIES.get(id);
        if (entry == null) {
            return;
        }
        // An unedited profile loses its override, so the shipped profile shows again.
        if (entry.isEdited()) {
            PaletteOverrides.put(id, entry.toProfile());
        } else {
            PaletteOverrides.remove(id);
        }
    }

    /** Drop changes on this profile and go back to the shipped values. */
    public static void revert(Identifier id) {
        PaletteEntry entry = ENTRIES.get(id);
        if (entry != null) {
            entry.revert();
        }
        // Removed even when the id has no entry.
        PaletteOverrides.remove(id);
    }

    /** Drop every change. */
    public static void revertAll() {
        ENTRIES.values().forEach(PaletteEntry::revert);
        // Clears every override, including any whose id is not in the table.
        PaletteOverrides.clear();
    }

    public static int editedCount() {
        return (int) ENTRIES.values().stream().filter(PaletteEntry::isEdited).count();
    }

    /** The editor closed: drop every preview, then put back whatever was on disk. */
    public static void close() {
        // The working table itself is not reverted here. The next open rebuilds it.
        PaletteOverrides.clear();
        RegistryAccess access = registries;
        if (access != null) {
            PaletteStore.applyAll(access);
        }
    }

    /**
     * Write the edited profiles, with their full working values, into one
     * profile set file named {@code palette.json} inside the pack at
     * {@code root}, and add a {@code pack.mcmeta} if there is none.
     *
     * @return how many profiles were written, 0 if nothing was edited
     */
    public static int export(Path root) throws IOException {
        RegistryAccess access = registries;
        if (access == null) {
            return 0;
        }
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        Map<String, SkyProfile> edited = new LinkedHashMap<>();
        // Taken from each edited id in turn, so the file lands under the namespace of the last
        // edited id in sorted order. Edited ids from every namespace go into that one file.
        String namespace = "genesis_horizon";
        for (Map.Entry<Identifier, PaletteEntry> result : ENTRIES.entrySet()) {
            if (!result.getValue().isEdited()) {
                continue;
            }
            // Keyed by path alone, so of two edited ids with the same path, the later one in
            // sorted order is the one written.
            edited.put(result.getKey().getPath(), result.getValue().toProfile());
            namespace = result.getKey().getNamespace();
        }
        if (edited.isEmpty()) {
            GenesisHorizon.LOGGER.info("Palette: nothing edited, nothing written");
            return 0;
        }
        SkyProfileSet set = new SkyProfileSet(EXPORT_ORDER, Map.of(), edited, Optional.empty());
        JsonElement json = SkyProfileSet.CODEC.encodeStart(ops, set)
                .getOrThrow(message -> new IllegalStateException("could not write the palette: " + message));
        // The path is root/data/<namespace>/<registry namespace>/<registry path>/palette.json.
        Path file = fileFor(root, Identifier.fromNamespaceAndPath(namespace, EXPORT_FILE));
        Files.createDirectories(file.getParent());
        // Replaces any existing palette.json and ends the file with a newline.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(json, writer);
            writer.write('\n');
        }
        writePackMeta(root);
        GenesisHorizon.LOGGER.info("Palette: wrote {} profile(s) to {}", edited.size(), file.toAbsolutePath());
        return edited.size();
    }

    private static Path fileFor(Path root, Identifier id) {
        return root.resolve("data")
                .resolve(id.getNamespace())
                .resolve(SkyProfiles.REGISTRY.identifier().getNamespace())
                .resolve(SkyProfiles.REGISTRY.identifier().getPath())
                .resolve(id.getPath() + ".json");
    }

    /** A loadable pack needs its {@code pack.mcmeta}; write it only if absent. */
    private static void writePackMeta(Path root) throws IOException {
        Path meta = root.resolve("pack.mcmeta");
        // An existing pack.mcmeta is left exactly as it is.
        if (Files.exists(meta)) {
            return;
        }
        Files.createDirectories(root);
        Files.writeString(meta, """
                {
                  "pack": {
                    "description": "Genesis palette",
                    "pack_format": 100
                  }
                }
                """, StandardCharsets.UTF_8);
    }

    /**
     * Every profile with the same {@link #shortName} and the same kind,
     * {@code id} itself included, so {@code savanna_plateau_day} gathers with
     * {@code savanna_plateau_night}.
     */
    public static List<Identifier> siblings(Identifier id) {
        String name = shortName(id);
        boolean biome = isBiome(id);
        // Sized for the usual day and night pair. It grows if more share the name.
        List<Identifier> found = new ArrayList<>(2);
        for (Identifier other : IDS) {
            // The kind must match, so a biome profile never gathers with a non-biome profile of
            // the same core name.
            if (isBiome(other) == biome && shortName(other).equals(name)) {
                found.add(other);
            }
        }
        return found;
    }

    /**
     * The {@code biome/} profile whose biome set holds {@code biome}, narrowest
     * set first and a {@code _day} profile winning a tie. {@code null} when no
     * profile names the biome.
     */
    public static @Nullable Identifier profileFor(Identifier biome) {
        RegistryAccess access = registries;
        if (access == null) {
            return null;
        }
        // A biome id the registry does not know gives null.
        Optional<Holder.Reference<Biome>> holder = access.lookupOrThrow(Registries.BIOME)
                .get(ResourceKey.create(Registries.BIOME, biome));
        if (holder.isEmpty()) {
            return null;
        }
        Identifier best = null;
        int narrowest = Integer.MAX_VALUE;
        for (Identifier id : IDS) {
            if (!isBiome(id)) {
                continue;
            }
            PaletteEntry entry = ENTRIES.get(id);
            if (entry == null) {
                continue;
            }
            // Profiles with no biome set are never candidates.
            Optional<HolderSet<Biome>> named = entry.source().biomes();
            if (named.isEmpty() || !named.get().contains(holder.get())) {
                continue;
            }
            int size = named.get().size();
            boolean day = id.getPath().endsWith("_day");
            // The first match always wins, since narrowest starts at MAX_VALUE. On a tie, a later
            // _day profile replaces the current best, so among several _day ties the last in id
            // order wins.
            if (size < narrowest || (size == narrowest && day)) {
                narrowest = size;
                best = id;
            }
        }
        return best;
    }

    public static @Nullable PaletteEntry entry(Holder.Reference<SkyProfile> holder) {
        return ENTRIES.get(holder.key().identifier());
    }
}
