package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's RegistryAccess: the registries a server (and its client) sees, by key. */
public class RegistryAccess implements HolderLookup.Provider {
    private final Map<Identifier, Registry<?>> registries = new LinkedHashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key().identifier(), registry);
        return registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key.identifier()));
    }

    @Override
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key.identifier()));
    }
}
