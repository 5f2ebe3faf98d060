package net.minecraft.world.attribute;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's EnvironmentAttributeReader: only what genesis_horizon and its core call. */
public interface EnvironmentAttributeReader {
    /** The value with only the layers that do not depend on a position. */
    <Value> Value getDimensionValue(EnvironmentAttribute<Value> attribute);

    <Value> Value getValue(EnvironmentAttribute<Value> attribute, Vec3 pos);
}
