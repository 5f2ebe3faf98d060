package net.minecraft.world.attribute.modifier;

import net.minecraft.util.ARGB;
import net.minecraft.world.attribute.AttributeTypes;

/** Stand-in for Minecraft's ColorModifier: only what genesis_horizon and its core call. */
public final class ColorModifier {
    /** Blends the colour toward the argument's RGB by the argument's alpha, keeping the colour's own alpha. */
    public static final AttributeModifier<Integer, Integer> ALPHA_BLEND = new AttributeModifier.Simple<>(
            (colour, argument) -> ARGB.color(ARGB.alpha(colour), ARGB.srgbLerp(ARGB.alphaFloat(argument), colour, argument)),
            () -> AttributeTypes.ARGB_COLOR.valueCodec());
    public static final AttributeModifier<Integer, Integer> MULTIPLY = new AttributeModifier.Simple<>(
            (colour, argument) -> ARGB.color(ARGB.alpha(colour), ARGB.red(colour) * ARGB.red(argument) / 255,
                    ARGB.green(colour) * ARGB.green(argument) / 255, ARGB.blue(colour) * ARGB.blue(argument) / 255),
            () -> AttributeTypes.RGB_COLOR.valueCodec());

    private ColorModifier() {
    }
}
