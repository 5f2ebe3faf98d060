package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's ResourceManager: only what genesis_horizon and its core call. */
public interface ResourceManager {
    Set<String> getNamespaces();

    /** Every pack's copy of the file, lowest pack first. */
    List<Resource> getResourceStack(Identifier id);

    Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter);

    default Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    default Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        // Sorted by the "namespace:path" text, whereas Minecraft's Identifier order compares paths
        // before namespaces.
        Map<Identifier, Resource> top = new java.util.TreeMap<>(java.util.Comparator.comparing(Identifier::toString));
        listResourceStacks(path, filter).forEach((id, stack) -> top.put(id, stack.getLast()));
        return top;
    }
}
