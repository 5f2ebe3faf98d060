package com.brarora.horizon.climate;

import com.brarora.core.climate.ClimateProvider;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;
import com.brarora.horizon.config.HorizonConfig;

/**
 * Seasonal temperature offsets taken from the config. Near the start and the
 * end of a season a colder neighbouring season is blended in over the
 * configured transition fraction, with smooth-step easing.
 */
public final class SeasonalTemperature implements ClimateProvider {
    @Override
    public float temperatureOffset(GenesisTime time, Season season, float seasonProgress) {
        Season[] seasons = Season.valuesView();
        // Adding the length before the modulo keeps the index non-negative, so the first season
        // wraps to the last; with four seasons ordinal 0 gives 3.
        Season before = seasons[(season.ordinal() + seasons.length - 1) % seasons.length];
        Season after = season.next();
        float current = HorizonConfig.temperatureFor(season);
        float prior = HorizonConfig.temperatureFor(before);
        float next = HorizonConfig.temperatureFor(after);

        float window = (float) HorizonConfig.TEMPERATURE_TRANSITION.getAsDouble();

        // A zero or negative window turns blending off and keeps the divisions below from dividing
        // by zero.
        if (window <= 0.0F) {
            return current;
        }

        float offset = current;

        // Easing up out of a colder previous season.
        if (prior < current && seasonProgress < window) {
            float t = seasonProgress / window;
            offset = lerp(prior, current, smoothstep(t));
        }

        // Easing down into a colder next season.
        if (next < current && seasonProgress > 1.0F - window) {
            // With window 0.2 and progress 0.9, t = (0.9 - 0.8) / 0.2 = 0.5, which eases to
            // exactly halfway.
            float t = (seasonProgress - (1.0F - window)) / window;
            // Blends from the result of the first ramp, so with a window above 0.5 both ramps can
            // apply and chain.
            offset = lerp(offset, next, smoothstep(t));
        }

        return offset;
    }

    private static float smoothstep(float t) {
        // Clamped so progress outside 0..1 cannot overshoot either endpoint.
        t = Math.max(0.0F, Math.min(1.0F, t));
        return t * t * (3.0F - 2.0F * t);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
