package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import org.jspecify.annotations.Nullable;

/** Stand-in for NeoForge's DataPackRegistryEvent: only what genesis_horizon and its core call. */
public abstract class DataPackRegistryEvent extends Event implements IModBusEvent {
    /** One datapack registry: the host loads data/<ns>/<key path>/*.json through codec into the server's RegistryAccess. */
    public record DataPackRegistry<T>(ResourceKey<Registry<T>> key, Codec<T> codec) {
    }

    public static class NewRegistry extends DataPackRegistryEvent {
        private final List<DataPackRegistry<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec) {
            registries.add(new DataPackRegistry<>(key, codec));
        }

        public List<DataPackRegistry<?>> getRegistries() {
            return registries;
        }
    }
}
