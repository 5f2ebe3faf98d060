package net.minecraft.world.attribute;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's EnvironmentAttributeReader: only what genesis_horizon and its core call. */
public interface EnvironmentAttributeReader {
    <Value> Value getValue(EnvironmentAttribute<Value> attribute, Vec3 pos);
}
