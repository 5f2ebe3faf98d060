package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Stand-in for Minecraft's TagLoader: reads {@code data/<ns>/tags/<registry dir>/*.json} of every pack (a
 * {@code "replace": true} file drops the lower packs' entries), follows {@code #tag} entries and binds the tags.
 */
public final class TagLoader {
    private TagLoader() {
    }

    public static <T> void loadAndBind(ResourceManager resources, Registry<T> registry) {
        String dir = "tags/" + RegistryDataLoader.directory(registry.key());
        Map<Identifier, List<JsonElement>> files = new HashMap<>();
        resources.listResourceStacks(dir, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            List<JsonElement> entries = new ArrayList<>();
            for (Resource resource : stack) {
                JsonObject json = resource.readJson().getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                json.getAsJsonArray("values").forEach(entries::add);
            }
            files.put(Identifier.fromNamespaceAndPath(file.getNamespace(),
                    file.getPath().substring(dir.length() + 1, file.getPath().length() - 5)), entries);
        });
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        files.keySet().forEach(id -> resolve(id, files, registry, tags, new HashSet<>()));
        registry.bindTags(tags);
    }

    private static <T> List<Holder<T>> resolve(Identifier id, Map<Identifier, List<JsonElement>> files, Registry<T> registry,
            Map<TagKey<T>, List<Holder<T>>> done, Set<Identifier> visiting) {
        TagKey<T> key = TagKey.create(registry.key(), id);
        if (done.containsKey(key)) return done.get(key);
        if (!visiting.add(id)) throw new IllegalStateException("Tag #" + id + " contains itself");
        Set<Holder<T>> members = new LinkedHashSet<>();
        for (JsonElement entry : files.getOrDefault(id, List.of())) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            if (name.startsWith("#")) {
                // A #tag with no file resolves to an empty tag, bound like the rest; the game
                // instead reports a missing required reference and leaves the referring tag out.
                members.addAll(resolve(Identifier.parse(name.substring(1)), files, registry, done, visiting));
            } else {
                // Entries this small world lacks are left out, as for optional entries.
                registry.get(Identifier.parse(name)).ifPresent(members::add);
            }
        }
        List<Holder<T>> list = List.copyOf(members);
        done.put(key, list);
        return list;
    }
}
