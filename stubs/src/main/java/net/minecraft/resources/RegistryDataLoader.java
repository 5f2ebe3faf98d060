package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for Minecraft's RegistryDataLoader: fills a datapack registry from {@code data/<ns>/<dir>/*.json} through its codec. */
public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    /** The registry's folder: its path, prefixed by its namespace when that is not minecraft (NeoForge's rule). */
    public static String directory(ResourceKey<? extends Registry<?>> key) {
        Identifier id = key.identifier();
        return id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? id.getPath() : id.getNamespace() + "/" + id.getPath();
    }

    public static <T> Registry<T> load(ResourceManager resources, RegistryAccess access, ResourceKey<Registry<T>> key, Codec<T> codec) {
        Registry<T> registry = access.add(new MappedRegistry<>(key));
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        String dir = directory(key);
        resources.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(),
                    file.getPath().substring(dir.length() + 1, file.getPath().length() - 5));
            // The first bad file throws here at once, whereas the game's loader gathers every
            // entry's error and reports them together.
            T value = codec.parse(ops, resource.readJson())
                    .getOrThrow(message -> new IllegalStateException("Bad " + key.identifier() + " entry " + id + ": " + message));
            registry.register(ResourceKey.create(key, id), value);
        });
        return registry;
    }
}
