/*
 * Tests how seasons change animal spawning through NeoForge spawn events. Helpers dial a season,
 * count CREATURE-category mobs around the player, and post FinalizeSpawnEvent many times to count
 * cancellations. The tests expect spring herds to be bigger than summer ones, monster clusters to
 * be left alone, and the season-effects switch to turn cluster scaling off. They also expect cold
 * seasons to refuse only naturally spawned creatures, at a rate within a band.
 */
package com.brarora.horizon.effects;

import static org.junit.jupiter.api.Assertions.*;

import com.brarora.core.season.Season;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.network.DialActionPayload.Action;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.SpawnClusterSizeEvent;

import org.junit.jupiter.api.Test;

class SeasonalWildlifeTest extends HostTest {
    /** Mid-spring or mid-summer at noon, in held clear weather. */
    private static void season(int ordinal) {
        // Shifting 45 days after the season change lands mid-season. Phase 2 and weather 0 give
        // noon in held clear weather, so time of day and weather do not vary between runs.
        dial(Action.SET_SEASON, ordinal);
        dial(Action.SHIFT_DAYS, 45);
        dial(Action.SET_DAY_PHASE, 2);
        dial(Action.SET_WEATHER, 0);
        run("tick 1");
    }

    private static List<Entity> creatures() {
        // The 128-block inflation covers the area where natural spawning ran during the ticks.
        return level().getEntities(null, player().getBoundingBox().inflate(128),
                e -> e.getType().getCategory() == MobCategory.CREATURE);
    }

    private static int cancelled(EntityType<Mob> type, EntitySpawnReason reason, int spawns) {
        int cancelled = 0;
        for (int i = 0; i < spawns; i++) {
            // Each event wraps a freshly created mob. post returns the same event, whose
            // spawn-cancelled flag is then read.
            FinalizeSpawnEvent event = new FinalizeSpawnEvent(type.create(level(), reason), level(), reason);
            if (NeoForge.EVENT_BUS.post(event).isSpawnCancelled()) cancelled++;
        }
        return cancelled;
    }

    @Test
    void springHerdsAreBiggerThanSummerOnes() {
        season(0);
        // Discarding creatures first means the count after 400 ticks reflects only spawns in that
        // season: 6 in spring against 4 in summer.
        creatures().forEach(Entity::discard);
        run("tick 400");
        assertEquals(6, creatures().size());

        season(1);
        creatures().forEach(Entity::discard);
        run("tick 400");
        assertEquals(4, creatures().size());

        season(0);
        // A blaze is a monster, so its cluster of 4 is left alone even in spring. With effects
        // off, a cow's cluster stays at 4 too, and finally turns effects back on.
        SpawnClusterSizeEvent monsters = new SpawnClusterSizeEvent(EntityType.BLAZE.create(level(), EntitySpawnReason.NATURAL), 4);
        assertEquals(4, NeoForge.EVENT_BUS.post(monsters).getSize());
        run("/genesis season effects off");
        try {
            SpawnClusterSizeEvent cows = new SpawnClusterSizeEvent(EntityType.COW.create(level(), EntitySpawnReason.NATURAL), 4);
            assertEquals(4, NeoForge.EVENT_BUS.post(cows).getSize());
        } finally {
            run("/genesis season effects on");
        }
    }

    @Test
    void coldSeasonsHoldBackOnlyNaturalAnimals() {
        dial(Action.SET_SEASON, 3);
        run("tick 1");
        int natural = cancelled(EntityType.COW, EntitySpawnReason.NATURAL, 400);
        // The band of 120 to 240 out of 400 natural cow spawns allows for random refusals. Spawner
        // cows and natural blazes are never refused.
        assertTrue(natural > 120 && natural < 240, "cancelled " + natural);
        assertEquals(0, cancelled(EntityType.COW, EntitySpawnReason.SPAWNER, 100));
        assertEquals(0, cancelled(EntityType.BLAZE, EntitySpawnReason.NATURAL, 100));

        dial(Action.SET_SEASON, 1);
        run("tick 1");
        assertEquals(0, cancelled(EntityType.COW, EntitySpawnReason.NATURAL, 100));

        // refusalFor exposes the fraction directly: 0.18 for ambient mobs in autumn, and 0 for any
        // case while SEASONAL_SPAWNS is off.
        assertEquals(0.18f, SeasonalWildlife.refusalFor(Season.AUTUMN, MobCategory.AMBIENT));
        HorizonConfig.SEASONAL_SPAWNS.set(false);
        try {
            assertEquals(0f, SeasonalWildlife.refusalFor(Season.WINTER, MobCategory.CREATURE));
        } finally {
            HorizonConfig.SEASONAL_SPAWNS.set(true);
        }
    }
}
