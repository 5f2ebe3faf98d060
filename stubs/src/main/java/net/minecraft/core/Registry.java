package net.minecraft.core;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's Registry: only what genesis_horizon and its core call. */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    @Nullable Identifier getKey(T value);

    @Nullable T getValue(@Nullable Identifier id);

    Optional<Holder.Reference<T>> get(Identifier id);

    Holder<T> wrapAsHolder(T value);

    /** Replaces every tag of this registry (the host calls it after loading tag files). */
    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

    default boolean containsKey(Identifier id) {
        return get(id).isPresent();
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }
}
