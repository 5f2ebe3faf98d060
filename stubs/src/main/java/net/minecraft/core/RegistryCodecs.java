package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's RegistryCodecs: holder sets read through the registries of a RegistryOps. */
public final class RegistryCodecs {
    private RegistryCodecs() {
    }

    /** "#ns:tag", one id, or a list of ids; a set of one is written as a bare id. */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registry) {
        Codec<Either<List<Identifier>, Identifier>> ids = Codec.either(Identifier.CODEC.listOf(), Identifier.CODEC);
        return new Codec<>() {
            @Override
            public <T> DataResult<HolderSet<E>> parse(DynamicOps<T> ops, T input) {
                Optional<HolderLookup.RegistryLookup<E>> found = ops instanceof RegistryOps<T> registries
                        ? registries.lookup(registry) : Optional.empty();
                if (found.isEmpty()) return DataResult.error(() -> "No registry " + registry.identifier() + " to read holders from");
                HolderLookup.RegistryLookup<E> lookup = found.get();
                Optional<String> text = ops.getStringValue(input).result();
                if (text.isPresent() && text.get().startsWith("#")) {
                    return Identifier.read(text.get().substring(1)).flatMap(id -> lookup.get(TagKey.create(registry, id))
                            .<DataResult<HolderSet<E>>>map(DataResult::success)
                            .orElseGet(() -> DataResult.error(() -> "Missing tag #" + id + " in " + registry.identifier())));
                }
                return ids.parse(ops, input).flatMap(either -> {
                    List<Identifier> list = either.map(many -> many, List::of);
                    List<Holder<E>> holders = new java.util.ArrayList<>();
                    for (Identifier id : list) {
                        Optional<Holder.Reference<E>> holder = lookup.get(ResourceKey.create(registry, id));
                        if (holder.isEmpty()) return DataResult.error(() -> "Unknown element " + id + " in " + registry.identifier());
                        holders.add(holder.get());
                    }
                    return DataResult.success(HolderSet.direct(holders));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, HolderSet<E> set) {
                Optional<TagKey<E>> tag = set.unwrapKey();
                if (tag.isPresent()) return DataResult.success(ops.createString("#" + tag.get().location()));
                List<Identifier> list = set.stream().flatMap(h -> h.unwrapKey().stream()).map(ResourceKey::identifier).toList();
                if (list.size() != set.size()) return DataResult.error(() -> "Unregistered holder in " + set);
                return ids.encodeStart(ops, list.size() == 1 ? Either.right(list.get(0)) : Either.left(list));
            }
        };
    }
}
