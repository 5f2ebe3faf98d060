package net.minecraft.world.attribute;

import com.mojang.serialization.Codec;
import java.util.Map;
import net.minecraft.world.attribute.modifier.AttributeModifier;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's AttributeType: a value codec, how values blend, and the modifiers data may name. */
public record AttributeType<V>(Codec<V> valueCodec, LerpFunction<V> stateChangeLerp, Map<String, AttributeModifier<V, ?>> modifiers) {
    @FunctionalInterface
    public interface LerpFunction<V> {
        V apply(float alpha, V from, V to);
    }

    @Nullable AttributeModifier<V, ?> modifier(String name) {
        return modifiers.get(name);
    }

    String nameOf(AttributeModifier<V, ?> modifier) {
        return modifiers.entrySet().stream().filter(e -> e.getValue().equals(modifier)).map(Map.Entry::getKey)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("Modifier " + modifier + " does not apply here"));
    }
}
