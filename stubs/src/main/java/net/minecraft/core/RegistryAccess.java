package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's RegistryAccess: the registries a server (and its client) sees, by key; the built-in ones too. */
public class RegistryAccess implements HolderLookup.Provider {
    private final Map<Identifier, Registry<?>> registries = new LinkedHashMap<>();

    /**
     * Absent from Minecraft's RegistryAccess, which is an interface; a later registry with an
     * equal key replaces the earlier one.
     */
    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key().identifier(), registry);
        return registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key.identifier());
        return Optional.ofNullable((Registry<T>) (registry != null ? registry : BuiltInRegistries.REGISTRY.getValue(key.identifier())));
    }

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key.identifier()));
    }
}
