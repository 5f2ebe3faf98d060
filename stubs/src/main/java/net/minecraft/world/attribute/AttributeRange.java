package net.minecraft.world.attribute;

/** Stand-in for Minecraft's AttributeRange: brings a value into an attribute's allowed range. */
@FunctionalInterface
public interface AttributeRange<V> {
    AttributeRange<Float> UNIT_FLOAT = value -> Math.clamp(value, 0.0F, 1.0F);
    AttributeRange<Float> NON_NEGATIVE_FLOAT = value -> Math.max(value, 0.0F);

    V sanitize(V value);
}
