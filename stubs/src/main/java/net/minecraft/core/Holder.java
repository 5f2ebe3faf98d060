package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's Holder: only what genesis_horizon and its core call. */
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    /** NeoForge's data-map lookup on a holder: the value attached to this entry, or null. */
    default <D> @Nullable D getData(DataMapType<T, D> type) {
        return unwrapKey().map(type::get).orElse(null);
    }

    default boolean is(TagKey<T> tag) {
        return false;
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    /** A registry entry: its key, its value and the tags bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        final Set<TagKey<T>> tags = new HashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }
    }
}
