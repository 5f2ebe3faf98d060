package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import org.jspecify.annotations.Nullable;

/** Stand-in for NeoForge's RegisterEvent: the host posts one per registry on each mod bus (blocks before items). */
public class RegisterEvent extends Event implements IModBusEvent {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.key();
    }

    /** Registers the supplied value when this event is for that registry; returns it, or null for another registry. */
    @SuppressWarnings("unchecked")
    public <T, V extends T> @Nullable V register(ResourceKey<? extends Registry<T>> registryKey, Identifier name, Supplier<V> value) {
        if (!registryKey.equals(getRegistryKey())) return null;
        return Registry.register((Registry<T>) registry, name, value.get());
    }
}
