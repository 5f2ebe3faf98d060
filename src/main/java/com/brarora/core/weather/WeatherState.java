package com.brarora.core.weather;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * A server's weather, saved with the world: the intensity and wind now and the targets they ease
 * toward, how many more ticks forced weather is held, and the run of dry ticks.
 */
public final class WeatherState extends SavedData {
    static final float DEFAULT_INTENSITY = 0.5f;
    static final float DEFAULT_WIND = 0.2f;

    private static final Codec<WeatherState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("intensity").forGetter(state -> state.intensity),
            Codec.FLOAT.fieldOf("wind").forGetter(state -> state.wind),
            Codec.FLOAT.fieldOf("target_intensity").forGetter(state -> state.targetIntensity),
            Codec.FLOAT.fieldOf("target_wind").forGetter(state -> state.targetWind),
            Codec.INT.optionalFieldOf("forced_ticks", 0).forGetter(state -> state.forcedTicks),
            Codec.LONG.optionalFieldOf("dry_ticks", 0L).forGetter(state -> state.dryTicks))
            .apply(instance, WeatherState::new));

    static final SavedDataType<WeatherState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("genesis_core", "weather"), WeatherState::new, CODEC);

    float intensity;
    float wind;
    float targetIntensity;
    float targetWind;
    int forcedTicks;
    long dryTicks;
    /** Whether it rained at the last tick; unknown until the first tick after loading. */
    @Nullable Boolean wasRaining;

    private WeatherState() {
        this(DEFAULT_INTENSITY, DEFAULT_WIND, DEFAULT_INTENSITY, DEFAULT_WIND, 0, 0L);
    }

    private WeatherState(float intensity, float wind, float targetIntensity, float targetWind, int forcedTicks,
                         long dryTicks) {
        this.intensity = intensity;
        this.wind = wind;
        this.targetIntensity = targetIntensity;
        this.targetWind = targetWind;
        this.forcedTicks = Math.max(0, forcedTicks);
        this.dryTicks = Math.max(0L, dryTicks);
    }

    public float targetIntensity() {
        return targetIntensity;
    }

    public float targetWind() {
        return targetWind;
    }

    /** Whether forced weather holds, so targets cannot be changed. */
    public boolean isHeld() {
        return forcedTicks > 0;
    }
}
