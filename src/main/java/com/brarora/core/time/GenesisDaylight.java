package com.brarora.core.time;

/**
 * Sunrise, sunset and the sun's course through a Genesis day. Day length follows the year:
 * half the day at the start of the year (the spring equinox), longest a quarter of the way
 * through, shortest at three quarters. All values are fractions of the day, midnight at 0.
 */
public final class GenesisDaylight {
    /** How far the share of daylight swings either side of one half. */
    private static final double SWING = 0.15;

    private GenesisDaylight() {}

    /** The share of the day the sun is up, 0..1. */
    public static double daylight(GenesisTime time) {
        return 0.5 + SWING * Math.sin(2.0 * Math.PI * time.yearProgress());
    }

    public static double sunrise(GenesisTime time) {
        return 0.5 - daylight(time) / 2.0;
    }

    public static double sunset(GenesisTime time) {
        return 0.5 + daylight(time) / 2.0;
    }

    public static boolean isNight(GenesisTime time) {
        double progress = time.dayProgress();
        return progress < sunrise(time) || progress >= sunset(time);
    }

    /**
     * The sun's own cycle: 0 at sunrise, 0.25 at its highest, 0.5 at sunset, 0.75 at its lowest.
     * Day and night are each stretched to half of it, whatever their real lengths.
     */
    public static double solarFraction(GenesisTime time) {
        double progress = time.dayProgress();
        double rise = sunrise(time);
        double set = sunset(time);
        if (progress >= rise && progress < set) {
            return 0.5 * (progress - rise) / (set - rise);
        }
        double intoNight = progress >= set ? progress - set : progress + 1.0 - set;
        return 0.5 + 0.5 * intoNight / (1.0 - (set - rise));
    }
}
