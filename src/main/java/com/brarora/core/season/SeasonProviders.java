package com.brarora.core.season;

import com.brarora.core.calendar.GenesisCalendar;

/** The built-in season layouts. */
public final class SeasonProviders {
    private static final SeasonProvider EQUAL_QUARTERS = season -> season.ordinal() / 4.0;

    private SeasonProviders() {}

    /** Four equal quarters, spring first. */
    public static SeasonProvider equalQuarters() {
        return EQUAL_QUARTERS;
    }

    /**
     * Seasons that begin on the first day of the given months (1-based).
     *
     * @throws IllegalArgumentException when a month is outside the calendar's year or the months
     *     do not run once round the year in season order (repeats included)
     */
    public static SeasonProvider byStartMonths(GenesisCalendar calendar, int spring, int summer, int autumn, int winter) {
        int months = calendar.monthsPerYear();
        int[] starts = {spring, summer, autumn, winter};
        int around = 0;
        for (int i = 0; i < 4; i++) {
            if (starts[i] < 1 || starts[i] > months) {
                throw new IllegalArgumentException("Month " + starts[i] + " is outside a " + months + "-month year");
            }
            int gap = Math.floorMod(starts[(i + 1) % 4] - starts[i], months);
            if (gap == 0) throw new IllegalArgumentException("Two seasons start in month " + starts[i]);
            around += gap;
        }
        // Gaps that add up to more than one year mean the months are out of season order.
        if (around != months) throw new IllegalArgumentException("Season start months are out of order");
        return season -> (starts[season.ordinal()] - 1) / (double) months;
    }
}
