package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** Stand-in for Minecraft's ExtraCodecs: only what genesis_horizon and its core call. */
public final class ExtraCodecs {
    public static final Codec<Float> POSITIVE_FLOAT = Codec.FLOAT.validate(v -> v > 0
            ? DataResult.success(v) : DataResult.error(() -> "Value must be positive: " + v));

    /** "#RRGGBB" text as a 0xRRGGBB int. */
    public static final Codec<Integer> STRING_RGB_COLOR = Codec.STRING.comapFlatMap(text -> {
        if (text.length() == 7 && text.charAt(0) == '#') {
            try {
                return DataResult.success(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException ignored) {
                // Reported below.
            }
        }
        return DataResult.error(() -> "Invalid color value: " + text + ", expected #RRGGBB");
    }, color -> String.format("#%06X", color & 0xFFFFFF));

    private ExtraCodecs() {
    }
}
