package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's HolderSet: only what genesis_horizon and its core call. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    default int size() {
        return contents().size();
    }

    default boolean contains(Holder<T> holder) {
        return contents().contains(holder);
    }

    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
    }

    /** A tag's members; live: rebinding the registry's tags updates every holder of this set. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        /**
         * Before it is bound, this set reads as empty. Minecraft throws IllegalStateException when
         * an unbound tag's contents are read.
         */
        private volatile List<Holder<T>> contents = List.of();

        Named(TagKey<T> key) {
            this.key = key;
        }

        void bind(List<Holder<T>> holders) {
            contents = List.copyOf(holders);
        }

        @Override
        public List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return holder instanceof Holder.Reference<T> ref ? ref.is(key) : contents.contains(holder);
        }
    }
}
