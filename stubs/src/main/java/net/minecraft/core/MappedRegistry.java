package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's MappedRegistry: the one Registry implementation (id <-> value, holders, tags). */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new ConcurrentHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * This registry has no frozen state, so entries can be added at any time. Minecraft's registry
     * refuses new entries once it is frozen.
     */
    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Duplicate entry " + entryKey.identifier() + " in " + key.identifier());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.identifier(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    /** Tags are created on first ask and filled when bound, so sets decoded before binding are live. */
    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.of(tags.computeIfAbsent(tag, HolderSet.Named::new));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> bound) {
        byId.values().forEach(ref -> ref.tags.clear());
        tags.values().forEach(set -> set.bind(List.of()));
        bound.forEach((tag, members) -> {
            get(tag).orElseThrow().bind(members);
            for (Holder<T> member : members) {
                if (member instanceof Holder.Reference<T> ref) ref.tags.add(tag);
            }
        });
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return new ArrayList<>(byId.values()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return listElements().map(Holder::value).iterator();
    }
}
