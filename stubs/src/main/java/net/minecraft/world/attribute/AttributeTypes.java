package net.minecraft.world.attribute;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.attribute.modifier.AttributeModifier;
import net.minecraft.world.attribute.modifier.ColorModifier;

/** Stand-in for Minecraft's AttributeTypes: the value types attributes use, with their codecs, blends and modifiers. */
public final class AttributeTypes {
    public static final AttributeType<Float> FLOAT = new AttributeType<>(Codec.FLOAT, (t, a, b) -> a + (b - a) * t, Map.of(
            "override", AttributeModifier.override(),
            "add", new AttributeModifier.Simple<Float, Float>(Float::sum, () -> Codec.FLOAT),
            "multiply", new AttributeModifier.Simple<Float, Float>((a, b) -> a * b, () -> Codec.FLOAT),
            "minimum", new AttributeModifier.Simple<Float, Float>(Math::min, () -> Codec.FLOAT),
            "maximum", new AttributeModifier.Simple<Float, Float>(Math::max, () -> Codec.FLOAT)));
    public static final AttributeType<Boolean> BOOLEAN = new AttributeType<>(Codec.BOOL, (t, a, b) -> t >= 0.5F ? b : a, Map.of(
            "override", AttributeModifier.override(),
            "and", new AttributeModifier.Simple<Boolean, Boolean>(Boolean::logicalAnd, () -> Codec.BOOL),
            "or", new AttributeModifier.Simple<Boolean, Boolean>(Boolean::logicalOr, () -> Codec.BOOL)));
    public static final AttributeType<Integer> RGB_COLOR = colour(false);
    public static final AttributeType<Integer> ARGB_COLOR = colour(true);
    public static final AttributeType<Identifier> IDENTIFIER = new AttributeType<>(Identifier.CODEC, (t, a, b) -> t >= 0.5F ? b : a,
            Map.of("override", AttributeModifier.override()));

    private AttributeTypes() {
    }

    /** Colours read as "#RRGGBB" (opaque), "#AARRGGBB" or a number, and are written as hex strings. */
    private static AttributeType<Integer> colour(boolean alpha) {
        Codec<Integer> codec = new Codec<>() {
            @Override
            public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
                String text = ops.getStringValue(input).result().orElse("");
                if (!text.startsWith("#")) return ops.getNumberValue(input).map(Number::intValue);
                try {
                    int value = Integer.parseUnsignedInt(text.substring(1), 16);
                    return text.length() == 7 ? DataResult.success(ARGB.opaque(value)) : text.length() == 9
                            ? DataResult.success(value) : DataResult.error(() -> "Not a colour: " + text);
                } catch (NumberFormatException e) {
                    return DataResult.error(() -> "Not a colour: " + text);
                }
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
                return DataResult.success(ops.createString(alpha ? "#%08X".formatted(value) : "#%06X".formatted(value & 0xFFFFFF)));
            }
        };
        return new AttributeType<>(codec, (t, a, b) -> ARGB.srgbLerp(t, a, b), Map.of(
                "override", AttributeModifier.override(),
                "alpha_blend", ColorModifier.ALPHA_BLEND,
                "multiply", ColorModifier.MULTIPLY));
    }
}
