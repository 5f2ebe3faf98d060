package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** Stand-in for Minecraft's Property: only what genesis_horizon and its core call. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    @Override
    public String toString() {
        // Only the name, where Minecraft's toString also lists the value class and the possible
        // values.
        return name;
    }
}
