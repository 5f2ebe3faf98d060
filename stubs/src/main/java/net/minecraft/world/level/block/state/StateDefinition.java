package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's StateDefinition: only what genesis_horizon and its core call. */
public final class StateDefinition<O, S extends StateHolder<O, S>> {
    private final List<S> states;

    private StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>(combo);
                    map.put(property, value);
                    next.add(map);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> table = new LinkedHashMap<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            table.put(combo, factory.create(owner, Collections.unmodifiableMap(combo)));
        }
        table.values().forEach(state -> state.table = table);
        this.states = List.copyOf(table.values());
    }

    public S any() {
        return states.get(0);
    }

    public List<S> getPossibleStates() {
        return states;
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // Minecraft also rejects a property whose name breaks its naming pattern or that
                // has fewer than two values, but this stub checks only for duplicate names.
                if (properties.putIfAbsent(property.getName(), property) != null) {
                    throw new IllegalArgumentException("Duplicate property " + property + " on " + owner);
                }
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
