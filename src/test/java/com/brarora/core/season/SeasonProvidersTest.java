/*
 * Checks that building a season provider from start months rejects two seasons that share a month,
 * and that a season's progress fraction falls into early, mid and late thirds, with each boundary
 * value counted in the later phase.
 */
package com.brarora.core.season;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brarora.core.calendar.GenesisCalendar;

import org.junit.jupiter.api.Test;

class SeasonProvidersTest {
    @Test
    void twoSeasonsMayNotStartInTheSameMonth() {
        // Month 4 is given twice among the four start months, so construction must throw.
        assertThrows(IllegalArgumentException.class, () -> SeasonProviders.byStartMonths(GenesisCalendar.DEFAULT, 1, 4, 4, 10));
    }

    @Test
    void phasesSplitASeasonInThirds() {
        assertEquals(SeasonPhase.EARLY, SeasonPhase.at(0f));
        assertEquals(SeasonPhase.EARLY, SeasonPhase.at(0.333f));
        // Exactly one third already reads as mid, so each phase's lower bound is inclusive, while
        // 0.333 just below it is still early.
        assertEquals(SeasonPhase.MID, SeasonPhase.at(1f / 3f));
        assertEquals(SeasonPhase.MID, SeasonPhase.at(0.666f));
        assertEquals(SeasonPhase.LATE, SeasonPhase.at(2f / 3f));
        assertEquals(SeasonPhase.LATE, SeasonPhase.at(1f));
        assertEquals("Mid Autumn", SeasonPhase.MID.describe(Season.AUTUMN).getString());
    }
}
