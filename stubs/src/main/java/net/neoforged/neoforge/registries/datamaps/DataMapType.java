package net.neoforged.neoforge.registries.datamaps;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for NeoForge's DataMapType: a typed value attached to registry entries, kept here per entry key and
 * read through Holder.getData(type).
 */
public final class DataMapType<R, T> {
    private final Identifier id;
    private final ResourceKey<Registry<R>> registryKey;
    private final Codec<T> codec;
    private final Map<ResourceKey<R>, T> values = new ConcurrentHashMap<>();

    private DataMapType(Identifier id, ResourceKey<Registry<R>> registryKey, Codec<T> codec) {
        this.id = id;
        this.registryKey = registryKey;
        this.codec = codec;
    }

    public static <T, R> Builder<T, R> builder(Identifier id, ResourceKey<Registry<R>> registryKey, Codec<T> codec) {
        return new Builder<>(new DataMapType<>(id, registryKey, codec));
    }

    public Identifier id() {
        return id;
    }

    public ResourceKey<Registry<R>> registryKey() {
        return registryKey;
    }

    public @Nullable T get(ResourceKey<R> key) {
        return values.get(key);
    }

    /**
     * Loads one data/<ns>/data_maps/<registry path>/<id path>.json: {"replace": bool, "values": {"<entry id>" or
     * "#<tag id>": value}}. Tags must be bound first; unknown entries are skipped, bad values throw.
     */
    public void load(JsonObject file, Registry<R> registry) {
        if (file.has("replace") && file.get("replace").getAsBoolean()) values.clear();
        for (Map.Entry<String, JsonElement> entry : file.getAsJsonObject("values").entrySet()) {
            T value = codec.parse(JsonOps.INSTANCE, entry.getValue())
                    .getOrThrow(message -> new IllegalArgumentException(id + " " + entry.getKey() + ": " + message));
            String name = entry.getKey();
            List<? extends Holder<R>> targets = name.startsWith("#")
                    ? registry.get(TagKey.create(registryKey, Identifier.parse(name.substring(1)))).map(set -> set.contents()).orElse(List.of())
                    : registry.get(Identifier.parse(name)).stream().toList();
            targets.forEach(holder -> holder.unwrapKey().ifPresent(key -> values.put(key, value)));
        }
    }

    public static final class Builder<T, R> {
        private final DataMapType<R, T> type;

        private Builder(DataMapType<R, T> type) {
            this.type = type;
        }

        /** Client and server share one machine here, so the values need no sending. */
        public Builder<T, R> synced(Codec<T> networkCodec, boolean mandatory) {
            return this;
        }

        public DataMapType<R, T> build() {
            return type;
        }
    }
}
