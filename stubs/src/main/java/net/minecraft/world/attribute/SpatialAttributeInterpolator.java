package net.minecraft.world.attribute;

/** Stand-in for Minecraft's SpatialAttributeInterpolator: handed to positional layers; nothing here reads from it. */
public final class SpatialAttributeInterpolator {
    private SpatialAttributeInterpolator() {
    }
}
