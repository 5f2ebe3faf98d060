package net.neoforged.neoforge.registries.datamaps;

import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for NeoForge's DataMapLoader: each type's {@code data/<ns>/data_maps/<registry dir>/<path>.json}, lowest pack first. */
public final class DataMapLoader {
    private DataMapLoader() {
    }

    public static void load(ResourceManager resources, RegistryAccess access, List<DataMapType<?, ?>> types) {
        types.forEach(type -> load(resources, access, type));
    }

    private static <R> void load(ResourceManager resources, RegistryAccess access, DataMapType<R, ?> type) {
        Identifier file = Identifier.fromNamespaceAndPath(type.id().getNamespace(),
                "data_maps/" + RegistryDataLoader.directory(type.registryKey()) + "/" + type.id().getPath() + ".json");
        for (Resource resource : resources.getResourceStack(file)) {
            // A malformed file throws here and stops the load, where NeoForge logs the error and
            // goes on.
            type.load(resource.readJson().getAsJsonObject(), access.lookupOrThrow(type.registryKey()));
        }
    }
}
