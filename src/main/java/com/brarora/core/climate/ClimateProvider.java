package com.brarora.core.climate;

import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;

/** Supplies the seasonal temperature offset, in vanilla temperature units. */
@FunctionalInterface
public interface ClimateProvider {
    float temperatureOffset(GenesisTime time, Season season, float seasonProgress);
}
