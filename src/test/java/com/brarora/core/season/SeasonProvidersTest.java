package com.brarora.core.season;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brarora.core.calendar.GenesisCalendar;

import org.junit.jupiter.api.Test;

class SeasonProvidersTest {
    private static final GenesisCalendar YEAR = GenesisCalendar.DEFAULT;

    private static double[] starts(SeasonProvider provider) {
        double[] out = new double[4];
        for (Season season : Season.valuesView()) out[season.ordinal()] = provider.start(season);
        return out;
    }

    @Test
    void equalQuartersStartWithSpring() {
        assertEquals(0.0, starts(SeasonProviders.equalQuarters())[0]);
        assertEquals(0.75, starts(SeasonProviders.equalQuarters())[3]);
        assertEquals(0.5, SeasonProviders.equalQuarters().start(Season.AUTUMN));
    }

    @Test
    void startMonthsMayBeUnevenAndWrapRoundTheYear() {
        double[] uneven = starts(SeasonProviders.byStartMonths(YEAR, 1, 3, 8, 11));
        assertEquals(2 / 12.0, uneven[1], 1e-9);
        assertEquals(10 / 12.0, uneven[3], 1e-9);
        double[] wrapped = starts(SeasonProviders.byStartMonths(YEAR, 4, 7, 10, 1));
        assertEquals(3 / 12.0, wrapped[0], 1e-9);
        assertEquals(0.0, wrapped[3], 1e-9);
    }

    @Test
    void startMonthsOutsideTheYearRepeatedOrOutOfOrderAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> SeasonProviders.byStartMonths(YEAR, 0, 4, 7, 10));
        assertThrows(IllegalArgumentException.class, () -> SeasonProviders.byStartMonths(YEAR, 1, 4, 4, 10));
        assertThrows(IllegalArgumentException.class, () -> SeasonProviders.byStartMonths(YEAR, 1, 7, 4, 10));
        GenesisCalendar fourMonths = new GenesisCalendar(24000, 60, 60, 24, 30, 4);
        assertThrows(IllegalArgumentException.class, () -> SeasonProviders.byStartMonths(fourMonths, 1, 4, 7, 10));
    }

    @Test
    void phasesSplitASeasonInThirds() {
        assertEquals(SeasonPhase.EARLY, SeasonPhase.at(0f));
        assertEquals(SeasonPhase.EARLY, SeasonPhase.at(0.333f));
        assertEquals(SeasonPhase.MID, SeasonPhase.at(1f / 3f));
        assertEquals(SeasonPhase.MID, SeasonPhase.at(0.666f));
        assertEquals(SeasonPhase.LATE, SeasonPhase.at(2f / 3f));
        assertEquals(SeasonPhase.LATE, SeasonPhase.at(1f));
        assertEquals("Mid Autumn", SeasonPhase.MID.describe(Season.AUTUMN).getString());
        assertEquals(Season.SPRING, Season.WINTER.next());
    }
}
