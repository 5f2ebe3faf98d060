package com.brarora.horizon.data;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A data file that holds either one bare entry or a bundle of named entries.
 *
 * <p>A bundle looks like this:
 * <pre>{@code
 * { "order": 0, "entries": { "west_reach":  { ... },
 *                            "the_neck":    { ... } } }
 * }</pre>
 * Each entry is named by the file's namespace and its own key, so this bundle yields
 * <code>west_reach</code> and <code>the_neck</code>. A bare entry is named after its file.
 *
 * <p>{@code order} only decides which file is read first. It never changes what anything is called.
 */
public record DataSet<T>(int order, Map<String, T> entries, Optional<T> single) {
    /**
     * Decoding tries the bundle form first and falls back to reading the whole value as one bare
     * entry.
     */
    public static <T> Codec<DataSet<T>> codec(final Codec<T> element) {
        final Codec<DataSet<T>> bundle = RecordCodecBuilder.<DataSet<T>>create(instance -> instance
                .group(
                        Codec.INT.optionalFieldOf("order", 0).forGetter(DataSet::order),
                        Codec.unboundedMap(nameCodec(), element).fieldOf("entries").forGetter(DataSet::entries))
                .apply(instance, (order, entries) -> new DataSet<>(order, entries, Optional.empty())))
                .validate(set -> set.entries().isEmpty()
                        ? DataResult.error(() -> "a data set needs at least one entry")
                        : DataResult.success(set));
        // A set holding a bare entry is written back as that entry alone; any other set is written
        // as a bundle.
        return Codec.either(bundle, element).xmap(
                either -> either.map(set -> set, DataSet::of),
                set -> set.single().<Either<DataSet<T>, T>>map(Either::right).orElseGet(() -> Either.left(set)));
    }

    public static <T> DataSet<T> of(final T entry) {
        return new DataSet<>(0, Map.of(), Optional.of(entry));
    }

    // Names become parts of a path, so hold them to the same rule paths obey.
    private static Codec<String> nameCodec() {
        return Codec.STRING.validate(name -> Identifier.isValidPath(name)
                ? DataResult.success(name)
                : DataResult.error(() -> "not a valid entry name: '" + name + "'"));
    }

    /** The entries with the full identifiers they are known by. A bare entry comes from {@code file} itself. */
    public void expand(final Identifier file, final BiConsumer<Identifier, T> out) {
        // Entries take the file's namespace but not its path, so the same key in two files of one
        // namespace gives the same identifier.
        entries.forEach((name, entry) -> out.accept(Identifier.fromNamespaceAndPath(file.getNamespace(), name), entry));
        single.ifPresent(entry -> out.accept(file, entry));
    }

    /** Every file of {@code registry}, read in order and flattened to its entries. */
    public static <T> Map<Identifier, T> loaded(final RegistryAccess access, final ResourceKey<Registry<DataSet<T>>> registry) {
        final HolderLookup.RegistryLookup<DataSet<T>> lookup = access.lookup(registry).orElse(null);
        // A registry absent from this access yields an empty map.
        if (lookup == null) return Map.of();
        final Map<Identifier, T> merged = new LinkedHashMap<>();
        // Files are sorted by order, then by identifier, so the result does not depend on listing
        // order. When identifiers repeat, the later file's entry replaces the value but keeps the
        // position first inserted.
        lookup.listElements()
                .sorted(Comparator.comparingInt((Holder.Reference<DataSet<T>> holder) -> holder.value().order())
                        .thenComparing(holder -> holder.key().identifier().toString()))
                .forEach(holder -> holder.value().expand(holder.key().identifier(), merged::put));
        return merged;
    }
}
