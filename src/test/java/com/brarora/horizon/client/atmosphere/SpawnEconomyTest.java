/*
 * Checks the rules of the particle spawn budget per group: a per-tick allowance scaled by density,
 * a cap on live particles, a minimum spacing between spawns, and a short warm-up for groups that
 * have not spawned lately. reset() ends a tick, and counts() then reports the outcomes of the tick
 * just ended.
 */
package com.brarora.horizon.client.atmosphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.client.atmosphere.SpawnEconomy.Outcome;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpawnEconomyTest {
    private final SpawnEconomy economy = new SpawnEconomy();

    @AfterEach
    void clearCensus() {
        // The census is static and would carry live counts into the next test unless cleared.
        ParticleCensus.reset();
    }

    /**
     * Starts a tick and claims until refused. The made count doubles as the x position, so no two
     * claims share a place.
     */
    private int claims(String group, int perTick, float density) {
        economy.reset();
        int made = 0;
        while (economy.claim(group, perTick, 1000, 0.0F, density, made, 0, 0)) made++;
        return made;
    }

    @Test
    void budgetIsPerTickTimesDensityCappedAtThreeAndRefillsEachTick() {
        // 4 per tick × 1.5 gives 6. Density 10 is capped at 3, giving 12, and a negative density
        // gives none.
        assertEquals(6, claims("rain", 4, 1.5F));
        assertEquals(12, claims("rain", 4, 10.0F));
        assertEquals(0, claims("rain", 4, -1.0F));
        economy.reset();
        int[] last = economy.counts("rain");
        assertEquals(0, last[Outcome.SPAWNED.ordinal()]);
        // The single refused claim of the last tick counts as BUDGET.
        assertEquals(1, last[Outcome.BUDGET.ordinal()]);
        assertEquals(12, claims("rain", 4, 3.0F));
    }

    @Test
    void liveCapAndExclusionRefuseSpawns() {
        economy.reset();
        for (int i = 0; i < 3; i++) ParticleCensus.born("mist");
        // Three particles are alive against a cap of 3, so the claim is refused.
        assertFalse(economy.claim("mist", 10, 3, 0.0F, 1.0F, 0, 0, 0));
        ParticleCensus.died("mist");
        assertTrue(economy.claim("mist", 10, 3, 1.5F, 1.0F, 0, 0, 0));
        // (1, 0, 1) is about 1.41 from the spawn at the origin, inside the 1.5 spacing, so it is
        // refused as crowded. (1.1, 0, 1.1), at about 1.56, is outside it.
        assertFalse(economy.claim("mist", 10, 3, 1.5F, 1.0F, 1, 0, 1));
        assertTrue(economy.claim("mist", 10, 3, 1.5F, 1.0F, 1.1, 0, 1.1));
        economy.reset();
        int[] last = economy.counts("mist");
        assertEquals(1, last[Outcome.CAPPED.ordinal()]);
        assertEquals(1, last[Outcome.CROWDED.ordinal()]);
        assertEquals(2, last[Outcome.SPAWNED.ordinal()]);
    }

    @Test
    void coldGroupsGetTwoProbesUntilTheySpawnAndCoolAfterFortyTicks() {
        economy.reset();
        // A cold group is held to at most 2 probes, so asking for 1 still gets 1.
        assertEquals(2, economy.probes("leaves", 9));
        assertEquals(1, economy.probes("leaves", 1));
        economy.claim("leaves", 1, 10, 0.0F, 1.0F, 0, 0, 0);
        assertEquals(9, economy.probes("leaves", 9));
        // After a spawn the group stays warm through 39 ticks and turns cold on the 40th.
        for (int i = 0; i < 39; i++) economy.reset();
        assertTrue(economy.isWarm("leaves"));
        economy.reset();
        assertFalse(economy.isWarm("leaves"));
        assertEquals(2, economy.probes("leaves", 9));
    }
}
