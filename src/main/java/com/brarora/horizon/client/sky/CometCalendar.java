package com.brarora.horizon.client.sky;

import org.jspecify.annotations.Nullable;

/**
 * The comet calendar: pure deterministic math on the year number. No seeds, no persisted state:
 * any world at year Y gets the same comet, on the same dates, at the same place, brightening and
 * dimming along one smooth arc.
 *
 * <ul>
 *   <li><b>Whether</b> a comet comes at all: a hash of the year.</li>
 *   <li><b>When</b>: start day and duration by hash.</li>
 *   <li><b>Where</b>: head position at the start date, plus a small daily drift in right ascension.</li>
 *   <li><b>Shape</b>: peak brightness, tail length and tail curve by hash within fixed ranges.</li>
 * </ul>
 */
public final class CometCalendar {

    /** Percent of years that get a comet. */
    private static final int YEARS_WITH_A_COMET = 55;

    /** Head drift in right-ascension hours per day. */
    private static final double DRIFT_PER_DAY = 0.045;

    /** One apparition, every quantity fixed for its whole life. */
    public record Apparition(long year, double startDay, double length, double raHours, double decDegrees,
            float peak, float tailRadians, int curve) {

        /** 0 outside the apparition; a smooth single arc inside, peaking mid-window at {@link #peak}. */
        public float brightness(double dayOfYear) {
            double t = (dayOfYear - startDay) / length;
            // The exponent 0.8 widens the arc; t 0.5 gives exactly peak.
            return t <= 0.0 || t >= 1.0 ? 0.0F : (float) (Math.pow(Math.sin(Math.PI * t), 0.8) * peak);
        }

        /** RA drifts with the days since the start, wrapped to [0, 24). */
        public double raOn(double dayOfYear) {
            double ra = raHours + DRIFT_PER_DAY * Math.max(0.0, dayOfYear - startDay);
            // The double modulo brings a negative hour back into range: -1 becomes 23.
            return ((ra % 24.0) + 24.0) % 24.0;
        }

        /** The tail grows with brightness, from 35% of its full length up to all of it at the peak. */
        public float tailOn(double dayOfYear) {
            // The peak guard avoids dividing by zero; with no brightness the tail stays at 35%.
            return tailRadians * (0.35F + 0.65F * (peak <= 0.0F ? 0.0F : brightness(dayOfYear) / peak));
        }
    }

    private CometCalendar() {}

    /** The comet of {@code year}, or null in a year without one. */
    @Nullable
    public static Apparition of(long year, int daysPerYear) {
        // The golden-ratio multiply spreads consecutive years apart before mixing, so a given year
        // always yields the same chain.
        long state = mix(year * 0x9E3779B97F4A7C15L + 7146057691288625177L);
        // An unsigned remainder keeps negative states within 0..99; 55 of the 100 values yield a
        // comet.
        if (Long.remainderUnsigned(state, 100L) >= YEARS_WITH_A_COMET) {
            return null;
        }
        // A year length of zero or less counts as a one-day year.
        double days = Math.max(daysPerYear, 1);
        // Years of 60 days or more get 10 to 18 days. Shorter years get 15% of the year, at least
        // 2 days, so a 20-day year gives 3.
        double length = days >= 60.0 ? 10.0 + 8.0 * unit(state = mix(state)) : Math.max(2.0, days * 0.15);
        // The start is chosen so the window ends inside the year; a window longer than the year
        // starts on day 0.
        double start = unit(state = mix(state)) * Math.max(days - length, 0.0);
        double ra = unit(state = mix(state)) * 24.0;
        // Declination lies in -30..65 degrees.
        double dec = -30.0 + unit(state = mix(state)) * 95.0;
        float peak = (float) (0.55 + 0.45 * unit(state = mix(state)));
        float tail = (float) (0.24 + 0.22 * unit(state = mix(state)));
        // The lowest bit of one more mix picks the direction of the tail curve.
        int curve = (mix(state) & 1L) == 0L ? -1 : 1;
        return new Apparition(year, start, length, ra, dec, peak, tail, curve);
    }

    /** splitmix64 finalizer: one well-mixed 64-bit chain per year. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** [0, 1) from the top 53 bits. */
    private static double unit(long bits) {
        return (bits >>> 11) * (1.0 / (1L << 53));
    }
}
