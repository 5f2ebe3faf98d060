package com.brarora.horizon.client.particle;

import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.client.atmosphere.WeatherParticlePatches;
import com.brarora.horizon.weather.WeatherParticle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

import org.jspecify.annotations.Nullable;

/**
 * The weather-particle catalogue editor.
 */
public final class ParticleEditor {

    private ParticleEditor() {}

    /** The folder a session's patch files are written under. */
    public static final String EXPORT_DIR = "genesis-particles";

    /** Structural keys that are lists of things rather than a leaf to tune. */
    private static final java.util.Set<String> STRUCTURE =
            java.util.Set.of("sprites", "conditions");

    /** Slack given around the loaded range so a tune can move past it. */
    private static final double HEADROOM = 1.5D;

    /** Most candidates tried when finding a working default. */
    private static final int CANDIDATE_LIMIT = 12;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Each particle as loaded, with any active patches applied. */
    private static final Map<Identifier, JsonObject> ORIGINALS =
            new java.util.LinkedHashMap<>();

    /** Each particle as the author has shaped it. */
    private static final Map<Identifier, JsonObject> EDITED =
            new java.util.LinkedHashMap<>();

    /**
     * Particle ids in sorted order; this is the order used for export, counting and pushing.
     */
    private static final List<Identifier> IDS = new java.util.ArrayList<>();

    private static final List<ParticleLeaf> LEAVES = new java.util.ArrayList<>();
    private static final List<String> GROUPS = new java.util.ArrayList<>();

    /**
     * Null until the first successful open; set and clear refuse while it is null.
     */
    private static @Nullable RegistryOps<JsonElement> ops;

    /**
     * Opens the catalogue, reading every weather-particle definition the
     * world actually carries.
     *
     * @param access the registry view certifying tuned particles against
     * @return {@code true} when there is anything here to edit
     */
    public static boolean open(RegistryAccess access) {
        Map<Identifier, WeatherParticle> live = WeatherParticle.loaded(access);
        // With nothing loaded, the previous session's state and ops are left untouched.
        if (live.isEmpty()) {
            return false;
        }
        RegistryOps<JsonElement> registry = RegistryOps.create(JsonOps.INSTANCE, access);
        ops = registry;

        ORIGINALS.clear();
        EDITED.clear();
        IDS.clear();

        // Sorting by id string fixes the order of IDS and both maps, which later decides discovery
        // order and which particle supplies defaults.
        live.entrySet().stream()
                .sorted(java.util.Comparator.comparing(e -> e.getKey().toString()))
                .forEach(entry -> {
                    Identifier id = entry.getKey();
                    // Active patches are folded into the originals, so edits, isEdited and delta
                    // are all measured against the patched state rather than the shipped files.
                    WeatherParticle effective = WeatherParticlePatches.any()
                            ? WeatherParticlePatches.apply(id, entry.getValue(), registry)
                            : entry.getValue();
                    JsonElement encoded = WeatherParticle.CODEC
                            .encodeStart(registry, effective).result().orElse(null);
                    if (encoded instanceof JsonObject json) {
                        IDS.add(id);
                        ORIGINALS.put(id, json);
                        // The edited tree is a separate deep copy; isEdited relies on structural
                        // equality between the two.
                        EDITED.put(id, json.deepCopy());
                    } else {
                        // A particle that cannot be re-encoded as an object is left out of IDS and
                        // both maps, so it is not editable.
                        GenesisHorizon.LOGGER.warn(
                                "Particle {} does not encode back to an object", id);
                    }
                });

        discover(registry);
        // Right after opening nothing differs, so this replaces the live session with an empty
        // one.
        push();
        return !IDS.isEmpty();
    }

    /** Every particle in the catalogue, in stable order. */
    public static List<Identifier> ids() {
        return List.copyOf(IDS);
    }

    /** Authoring groups present anywhere in the catalogue. */
    public static List<String> groups() {
        return List.copyOf(GROUPS);
    }

    /** Every leaf, across all groups and particles. */
    public static List<ParticleLeaf> leaves() {
        return List.copyOf(LEAVES);
    }

    /**
     * Leaves that apply under a group for one particle.
     *
     * @param id    which particle
     * @param group which authoring group
     * @return the applicable leaves
     */
    public static List<ParticleLeaf> leavesIn(Identifier id, String group) {
        JsonObject tree = EDITED.get(id);
        if (tree == null) {
            return List.of();
        }
        return LEAVES.stream()
                .filter(leaf -> leaf.group().equals(group) && leaf.appliesTo(tree))
                .toList();
    }

    /** The edited form of a particle, for reviewing the effective file. */
    public static @Nullable JsonObject tree(Identifier id) {
        return EDITED.get(id);
    }

    /** The as-loaded form of a particle. */
    public static @Nullable JsonObject original(Identifier id) {
        return ORIGINALS.get(id);
    }

    /**
     * Tunes one leaf, refusing values that would not decode.
     *
     * @param id    which particle
     * @param leaf  the property changed
     * @param value the chosen value
     * @return {@code true} when the change applied
     */
    public static boolean set(Identifier id, ParticleLeaf leaf, JsonPrimitive value) {
        JsonObject tree = EDITED.get(id);
        RegistryOps<JsonElement> registry = ops;
        if (tree == null || registry == null) {
            return false;
        }
        // This may be null when the leaf was unstated, in which case restore clears it again
        // instead of writing.
        JsonPrimitive stated = leaf.stated(tree);
        leaf.write(tree, value);
        // A value the codec refuses is rolled back, leaving the tree exactly as before.
        if (decode(tree, registry) == null) {
            restore(tree, leaf, stated);
            return false;
        }
        push();
        return true;
    }

    /**
     * Declines to state a property, leaving the decode default to apply.
     * Refused when the leaf cannot be cleared or the result would not decode.
     */
    public static boolean clear(Identifier id, ParticleLeaf leaf) {
        JsonObject tree = EDITED.get(id);
        RegistryOps<JsonElement> registry = ops;
        if (tree == null || registry == null || !leaf.canClear()) {
            return false;
        }
        JsonPrimitive stated = leaf.stated(tree);
        // An already unstated leaf counts as success without re-decoding or pushing.
        if (stated == null) {
            return true;
        }
        leaf.clear(tree);
        if (decode(tree, registry) == null) {
            // Here stated is known to be non-null, so writing it back fully undoes the clear.
            leaf.write(tree, stated);
            return false;
        }
        push();
        return true;
    }

    private static void restore(JsonObject tree, ParticleLeaf leaf, @Nullable JsonPrimitive stated) {
        if (stated != null) {
            leaf.write(tree, stated);
        } else {
            leaf.clear(tree);
        }
    }

    private static @Nullable WeatherParticle decode(JsonObject tree, RegistryOps<JsonElement> registry) {
        try {
            return WeatherParticle.CODEC.parse(registry, tree).result().orElse(null);
        } catch (RuntimeException invalid) {
            // A parse that throws rather than failing the result counts as a refusal.
            return null;
        }
    }

    /** Whether a particle differs from its loaded form. */
    public static boolean isEdited(Identifier id) {
        JsonObject edited = EDITED.get(id);
        JsonObject original = ORIGINALS.get(id);
        // False when either form is missing, as for an id not in this session.
        return edited != null && original != null && !edited.equals(original);
    }

    /** How many particles differ from their loaded form. */
    public static int editedCount() {
        return (int) IDS.stream().filter(ParticleEditor::isEdited).count();
    }

    /** Discards one particle's edits. */
    public static void revert(Identifier id) {
        JsonObject original = ORIGINALS.get(id);
        if (original != null) {
            EDITED.put(id, original.deepCopy());
            push();
        }
    }

    /** Discards every edit made this session. */
    public static void revertAll() {
        ORIGINALS.forEach((id, json) -> EDITED.put(id, json.deepCopy()));
        push();
    }

    /** Ends the session, clearing the live patches. */
    public static void close() {
        WeatherParticlePatches.session(Map.of());
    }

    /**
     * Exports every touched particle as a patch file.
     *
     * @param root the directory to write patches under
     * @return how many patch files were written
     * @throws IOException if a file cannot be written
     */
    public static int export(Path root) throws IOException {
        int written = 0;
        for (Identifier id : IDS) {
            JsonObject patch = delta(id);
            if (patch == null || patch.isEmpty()) {
                continue;
            }
            // For the id ns:rain/drizzle this gives
            // assets/ns/genesis_horizon/weather_particle_patch/ns/rain/drizzle.json under root: the
            // reader takes the first folder as the namespace, and the path part may nest further.
            Path file = root.resolve("assets").resolve(id.getNamespace())
                    .resolve("genesis_horizon").resolve("weather_particle_patch")
                    .resolve(id.getNamespace()).resolve(id.getPath() + ".json");
            java.nio.file.Files.createDirectories(file.getParent());
            try (Writer out = java.nio.file.Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(patch, out);
                out.write('\n');
            }
            written++;
        }
        // pack.mcmeta is written only when at least one patch was written.
        if (written > 0) {
            writePackMeta(root);
            GenesisHorizon.LOGGER.info("Particles: wrote {} patch file(s) under {}",
                    written, root.toAbsolutePath());
        }
        return written;
    }

    /**
     * The minimal patch for one particle: only the properties the author
     * tuned, under the groups they came from.
     *
     * @return the patch JSON, or {@code null} when there is nothing to write
     */
    public static @Nullable JsonObject delta(Identifier id) {
        JsonObject edited = EDITED.get(id);
        JsonObject original = ORIGINALS.get(id);
        if (edited == null || original == null) {
            return null;
        }
        JsonObject patch = new JsonObject();
        for (ParticleLeaf leaf : LEAVES) {
            // The patch is written per group and key, so a leaf deeper than two segments carries
            // its whole top key. For example, a change at motion.spread.0 writes the entire
            // motion.spread array, and any other sibling leaf under that key rewrites the same
            // entry with the same value.
            if (leaf.path().size() < 2 || !leaf.differs(edited, original)) {
                continue;
            }
            String group = leaf.path().get(0);
            String key = leaf.path().get(1);
            JsonElement value = edited.getAsJsonObject(group).get(key);
            // A key the author cleared has no value here, so the cleared property is skipped
            // rather than written into the patch.
            if (value == null) {
                continue;
            }
            if (!patch.has(group)) {
                patch.add(group, new JsonObject());
            }
            // Copied so later edits do not alter a patch already handed out.
            patch.getAsJsonObject(group).add(key, value.deepCopy());
        }
        return patch.isEmpty() ? null : patch;
    }

    private static void writePackMeta(Path root) throws IOException {
        Path meta = root.resolve("pack.mcmeta");
        // An existing pack.mcmeta is kept as it is.
        if (java.nio.file.Files.exists(meta)) {
            return;
        }
        java.nio.file.Files.createDirectories(root);
        java.nio.file.Files.writeString(meta, """
                {
                  "pack": {
                    "description": "Genesis particle patches",
                    "pack_format": 100
                  }
                }
                """, StandardCharsets.UTF_8);
    }

    private static void push() {
        Map<Identifier, JsonObject> edited = new java.util.LinkedHashMap<>();
        for (Identifier id : IDS) {
            if (isEdited(id)) {
                // Only differing particles are sent, as copies, so further edits reach the live
                // patches only through another push.
                edited.put(id, EDITED.get(id).deepCopy());
            }
        }
        WeatherParticlePatches.session(edited);
    }

    // Discovery.

    private static void discover(RegistryOps<JsonElement> registry) {
        Map<String, List<JsonPrimitive>> samples = new java.util.LinkedHashMap<>();
        Map<String, List<String>> paths = new java.util.LinkedHashMap<>();
        Set<String> groups = new java.util.LinkedHashSet<>();

        for (JsonObject original : ORIGINALS.values()) {
            for (Map.Entry<String, JsonElement> entry : original.entrySet()) {
                // Groups are the top-level object members, except the structural lists; top-level
                // primitives and arrays are not tunable here.
                if (STRUCTURE.contains(entry.getKey()) || !entry.getValue().isJsonObject()) {
                    continue;
                }
                groups.add(entry.getKey());
                visit(new java.util.ArrayList<>(List.of(entry.getKey())),
                        entry.getValue(), samples, paths);
            }
        }

        GROUPS.clear();
        GROUPS.addAll(groups);
        LEAVES.clear();
        // Samples are keyed by dotted path and merged across particles, so each path such as
        // motion.speed becomes one leaf for the whole catalogue. Its range and kind come from
        // every particle that states it.
        samples.forEach((key, values) -> {
            ParticleLeaf leaf = leafFor(paths.get(key), values);
            if (leaf != null) {
                LEAVES.add(withDefault(leaf, registry));
            }
        });
    }

    private static void visit(List<String> path, JsonElement node,
                              Map<String, List<JsonPrimitive>> samples,
                              Map<String, List<String>> paths) {
        if (node instanceof JsonObject object) {
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                path.add(entry.getKey());
                visit(path, entry.getValue(), samples, paths);
                path.removeLast();
            }
            return;
        }
        if (node instanceof JsonArray array) {
            for (int i = 0; i < array.size(); i++) {
                // Array elements are addressed by their index as a path segment. The path list is
                // shared and unwound after each child.
                path.add(Integer.toString(i));
                visit(path, array.get(i), samples, paths);
                path.removeLast();
            }
            return;
        }
        if (node instanceof JsonPrimitive primitive) {
            String key = String.join(".", path);
            // A JSON null is neither an object, an array nor a primitive, so it produces no
            // sample.
            paths.putIfAbsent(key, List.copyOf(path));
            samples.computeIfAbsent(key, ignored -> new java.util.ArrayList<>()).add(primitive);
        }
    }

    private static @Nullable ParticleLeaf leafFor(List<String> path, List<JsonPrimitive> values) {
        // The boolean test must come before the numeric one. The samples list is never empty,
        // because discovery creates it with its first value.
        boolean numeric = values.stream().allMatch(JsonPrimitive::isNumber);
        boolean allBoolean = values.stream().allMatch(JsonPrimitive::isBoolean);

        if (allBoolean) {
            return new ParticleLeaf(path, ParticleLeaf.Kind.FLAG, false,
                    0.0D, 1.0D, 1.0D, List.of(), null);
        }
        if (!numeric) {
            if (!values.stream().allMatch(JsonPrimitive::isString)) {
                // One path whose values mix strings with numbers or booleans across particles
                // yields no leaf at all.
                return null; // mixed types; not a leaf a form should tune inline
            }
            // Choices are de-duplicated and sorted, so the options do not depend on the order
            // particles were loaded.
            Set<String> unique = new java.util.TreeSet<>(values.stream()
                    .map(JsonPrimitive::getAsString).toList());
            return new ParticleLeaf(path, ParticleLeaf.Kind.CHOICE, false,
                    0.0D, 1.0D, 1.0D, List.copyOf(unique), null);
        }

        // The range is padded by HEADROOM and always reaches zero. For example, samples from -2 to
        // 4 give -3 to 6; the span of 9 gives a step of 0.1, or 1 if every sample is whole.
        // Samples from 0.02 to 0.1 give 0 to 0.15, so the step is 0.0005.
        double lo = values.stream().mapToDouble(JsonPrimitive::getAsDouble).min().orElse(0.0D);
        double hi = values.stream().mapToDouble(JsonPrimitive::getAsDouble).max().orElse(1.0D);
        boolean whole = values.stream().allMatch(v -> v.getAsDouble() % 1.0D == 0.0D);
        // Headroom either side so the tune is not pinned to what does
        // happen to ship; a number that ships negative may sensibly go
        // positive, and one that ships zero may sensibly be tuned on.
        double minimum = lo < 0.0D ? lo * HEADROOM : 0.0D;
        double maximum = hi > 0.0D ? hi * HEADROOM : 1.0D;
        if (maximum <= minimum) {
            maximum = minimum + 1.0D;
        }
        double span = maximum - minimum;
        double step = whole ? 1.0D
                : span <= 0.2D ? 0.0005D
                : span <= 2.0D ? 0.01D
                : span <= 40.0D ? 0.1D : 1.0D;
        return new ParticleLeaf(path, ParticleLeaf.Kind.NUMBER, whole,
                minimum, maximum, step, List.of(), null);
    }

    /**
     * Attaches a value that works as a default, by trying candidates
     * against the first loaded particle the leaf applies to: a candidate
     * counts when, once written and decoded, it encodes back unstated.
     */
    private static ParticleLeaf withDefault(
            ParticleLeaf leaf, RegistryOps<JsonElement> registry) {
        List<JsonPrimitive> candidates = candidatesFor(leaf);
        if (candidates.isEmpty()) {
            return leaf;
        }
        // A probe with a placeholder default, used only to locate and
        // write-read fragments; the final leaf gets the chosen real one.
        ParticleLeaf probe = new ParticleLeaf(leaf.path(), leaf.kind(),
                leaf.whole(), leaf.minimum(), leaf.maximum(), leaf.step(),
                leaf.options(), new JsonPrimitive(0));

        // Only the first particle the leaf applies to is tried, in catalogue order; if none of its
        // candidates round-trips unstated, the leaf keeps no default.
        for (JsonObject original : ORIGINALS.values()) {
            if (!probe.appliesTo(original)) {
                continue;
            }
            for (JsonPrimitive candidate : candidates) {
                // Each candidate is written into a fresh copy so the originals stay unchanged.
                JsonObject tree = original.deepCopy();
                probe.write(tree, candidate);
                WeatherParticle decoded = decode(tree, registry);
                if (decoded == null) {
                    continue;
                }
                JsonElement again = WeatherParticle.CODEC
                        .encodeStart(registry, decoded).result().orElse(null);
                // A candidate qualifies only when the codec drops it on re-encoding, which is
                // taken to mean the codec treats it as its default.
                if (again instanceof JsonObject back
                        && probe.appliesTo(back)
                        && probe.stated(back) == null) {
                    return new ParticleLeaf(leaf.path(), leaf.kind(), leaf.whole(),
                            leaf.minimum(), leaf.maximum(), leaf.step(),
                            leaf.options(), candidate);
                }
            }
            return leaf;
        }
        return leaf;
    }

    /** Plausible defaults, most likely first. */
    private static List<JsonPrimitive> candidatesFor(ParticleLeaf leaf) {
        return switch (leaf.kind()) {
            case FLAG -> List.of(new JsonPrimitive(false), new JsonPrimitive(true));
            case CHOICE -> leaf.options().stream().<JsonPrimitive>map(JsonPrimitive::new).toList();
            case NUMBER -> {
                List<JsonPrimitive> tried = new java.util.ArrayList<>();
                // Zero always leads, typed integral for whole leaves. At most CANDIDATE_LIMIT
                // candidates are tried, counting the zero, and duplicates are skipped by JSON
                // value equality.
                tried.add(new JsonPrimitive(leaf.whole() ? (Number) 0 : 0.0D));
                // Values the catalogue actually states, up to the limit.
                for (JsonObject original : ORIGINALS.values()) {
                    JsonPrimitive stated = leaf.stated(original);
                    if (stated != null && !tried.contains(stated) && tried.size() < CANDIDATE_LIMIT) {
                        tried.add(stated);
                    }
                }
                yield tried;
            }
        };
    }
}
