package com.brarora.core.climate;

import com.brarora.core.weather.GenesisWeather;

import net.minecraft.world.level.Level;

/** Drought from the run of dry days: none for the first few, full after a fortnight or so. */
public final class GenesisDrought {
    private static final float GRACE_DAYS = 3f;
    private static final float FULL_AFTER_DAYS = 12f;

    private GenesisDrought() {}

    /** How dry the world is, 0..1. */
    public static float worldDryness(Level level) {
        return Math.clamp((GenesisWeather.dryDays(level) - GRACE_DAYS) / FULL_AFTER_DAYS, 0f, 1f);
    }

    /** How hard a drought bites where the humidity is {@code humidity}: dry places most. */
    public static float bite(float humidity) {
        return 1f - Math.clamp(humidity, 0f, 1f);
    }
}
