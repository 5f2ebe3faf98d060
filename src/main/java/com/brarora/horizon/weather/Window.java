package com.brarora.horizon.weather;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.Mth;

/**
 * A value window: full inside {@code [low, high]}, a linear {@code fade}
 * falloff outside. Used for both temperature and altitude conditions.
 */
public record Window(float low, float high, float fade) {

    /**
     * fade defaults to 0, which makes the window a hard cut with no falloff.
     */
    public static final Codec<Window> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("low").forGetter(Window::low),
            Codec.FLOAT.fieldOf("high").forGetter(Window::high),
            Codec.floatRange(0f, Float.MAX_VALUE).optionalFieldOf("fade", 0f).forGetter(Window::fade)
    ).apply(i, Window::new));

    public Window {
        // low equal to high is allowed and gives a single-point window.
        if (low > high) throw new IllegalArgumentException("window low " + low + " is above high " + high);
    }

    /** In {@code [0,1]}: 1 inside the window, {@code fade} falloff outside, 0 past the fade. */
    public float weight(float value) {
        if (value >= low && value <= high) return 1f;
        if (fade <= 0f) return 0f;
        // Example: window [10, 20] with fade 5. A value of 22 is 2 over, giving weight 0.6. A
        // value of 25 or more gives 0.
        float over = value < low ? low - value : value - high;
        return Mth.clamp(1f - over / fade, 0f, 1f);
    }
}
