package com.brarora.core.time;

import java.util.Locale;

/**
 * The named parts of a day. Dawn starts at sunrise and dusk at sunset, noon and midnight at the
 * clock's; morning, afternoon and night start an hour after those.
 */
public enum DayPhase {
    DAWN, MORNING, NOON, AFTERNOON, DUSK, NIGHT, MIDNIGHT;

    private static final DayPhase[] VALUES = values();
    private static final double HOUR = 1.0 / 24.0;

    public static DayPhase[] valuesView() {
        return VALUES;
    }

    /** The phase {@code time} falls in. */
    public static DayPhase at(GenesisTime time) {
        double progress = time.dayProgress();
        if (progress < HOUR) return MIDNIGHT;
        DayPhase found = NIGHT;
        for (DayPhase phase : VALUES) {
            if (phase != MIDNIGHT && phase.fractionOn(time) <= progress) found = phase;
        }
        return found;
    }

    /** Where this phase starts on the day of {@code time}, as a fraction of the day. */
    public double fractionOn(GenesisTime time) {
        double rise = GenesisDaylight.sunrise(time);
        double set = GenesisDaylight.sunset(time);
        return switch (this) {
            case DAWN -> rise;
            case MORNING -> rise + HOUR;
            case NOON -> 0.5;
            case AFTERNOON -> 0.5 + HOUR;
            case DUSK -> set;
            case NIGHT -> set + HOUR;
            case MIDNIGHT -> 0.0;
        };
    }

    public String getTranslationKey() {
        return "day_phase.genesis_core." + name().toLowerCase(Locale.ROOT);
    }
}
