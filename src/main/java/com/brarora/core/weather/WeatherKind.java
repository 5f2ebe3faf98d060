package com.brarora.core.weather;

import java.util.Locale;

/**
 * The kinds of weather, from clear to blizzard. Each carries the intensity and wind it is forced
 * with; the storm kinds bring thunder.
 */
public enum WeatherKind {
    CLEAR(0f, 0.15f), DRIZZLE(0.1f, 0.15f), LIGHT_RAIN(0.3f, 0.25f), RAIN(0.6f, 0.35f),
    HEAVY_RAIN(0.85f, 0.5f), STORM(0.9f, 0.85f), SNOW(0.35f, 0.2f), HEAVY_SNOW(0.7f, 0.45f),
    BLIZZARD(1f, 0.95f);

    private static final WeatherKind[] VALUES = values();

    final float intensity;
    final float wind;

    WeatherKind(float intensity, float wind) {
        this.intensity = intensity;
        this.wind = wind;
    }

    public static WeatherKind[] valuesView() {
        return VALUES;
    }

    /** The kind that {@code precipitation} (0..1) and {@code thunder} (0..1) make, as snow where freezing. */
    static WeatherKind of(float precipitation, float thunder, boolean freezing) {
        if (precipitation < 0.02f) return CLEAR;
        if (freezing) return thunder > 0.5f || precipitation >= 0.85f ? BLIZZARD : precipitation >= 0.55f ? HEAVY_SNOW : SNOW;
        if (thunder > 0.5f) return STORM;
        return precipitation >= 0.75f ? HEAVY_RAIN : precipitation >= 0.45f ? RAIN : precipitation >= 0.2f ? LIGHT_RAIN : DRIZZLE;
    }

    boolean thunders() {
        return this == STORM || this == BLIZZARD;
    }

    public boolean isSnow() {
        return this == SNOW || this == HEAVY_SNOW || this == BLIZZARD;
    }

    public boolean isRain() {
        return this != CLEAR && !isSnow();
    }

    public String getTranslationKey() {
        return "weather.genesis_core." + name().toLowerCase(Locale.ROOT);
    }
}
