package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's HolderGetter: only what genesis_horizon and its core call. */
public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> get(TagKey<T> tag);
}
