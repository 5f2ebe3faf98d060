package com.brarora.horizon.effects;

import com.brarora.core.season.Season;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.config.HorizonConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.SpawnClusterSizeEvent;

import org.jspecify.annotations.Nullable;

/**
 * Seasonal behaviour for natural animal spawns: fewer in autumn and winter,
 * bigger creature clusters in spring.
 *
 * <p>This class never <i>adds</i> a spawn anywhere.  Every mob it lets through was
 * chosen by vanilla for the local biome and position; spring just produces more of
 * them per cluster, and winter and autumn fewer.</p>
 */
public final class SeasonalWildlife {

    /**
     * Share of natural creature/ambient spawns held back in winter and autumn.
     * Spring and summer hold back nothing.
     */
    private static final float WINTER_REFUSAL = 0.45F;
    private static final float AUTUMN_REFUSAL = 0.18F;

    /** Spring grows creature spawn clusters by 50%. */
    private static final float SPRING_CLUSTER = 1.5F;

    private SeasonalWildlife() {
    }

    /** Hooks the two events this behaviour needs. */
    public static void register(final IEventBus gameEventBus) {
        gameEventBus.addListener(FinalizeSpawnEvent.class, SeasonalWildlife::onFinalizeSpawn);
        gameEventBus.addListener(SpawnClusterSizeEvent.class, SeasonalWildlife::onClusterSize);
    }

    /**
     * Cancels a seasonal share of the {@link EntitySpawnReason#NATURAL}
     * creature/ambient spawns vanilla has already chosen.
     */
    private static void onFinalizeSpawn(final FinalizeSpawnEvent event) {
        // Only natural spawns are thinned. Spawners, breeding, eggs and commands keep their full
        // count, and client-side levels are left alone.
        if (event.getSpawnType() != EntitySpawnReason.NATURAL
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // refusalFor gives 0 for any category other than creature or ambient, so monsters and
        // water mobs are never held back.
        final float refusal = refusalFor(seasonOf(level), event.getEntity().getType().getCategory());
        // No random value is drawn when nothing is withheld. In winter a draw below 0.45 cancels,
        // so about 45 of every 100 natural creature spawns are dropped.
        if (refusal > 0.0F && level.getRandom().nextFloat() < refusal) {
            event.setSpawnCancelled(true);
        }
    }

    /**
     * Spring: grow the cluster vanilla already decided on, by 50%.
     * Only creatures scale up.
     */
    private static void onClusterSize(final SpawnClusterSizeEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        if (event.getEntity().getType().getCategory() == MobCategory.CREATURE
                && seasonOf(level) == Season.SPRING && HorizonConfig.EFFECTS_ENABLED.getAsBoolean()
                && HorizonConfig.SEASONAL_SPAWNS.getAsBoolean()) {
            // Rounds half up: 4 becomes 6, 3 (4.5) becomes 5, 1 (1.5) becomes 2, and 0 stays 0.
            event.setSize(Math.round(event.getSize() * SPRING_CLUSTER));
        }
    }

    /**
     * The fraction of natural creature/ambient spawns withheld for {@code season}, or {@code 0}
     * when the behaviour is off or the season does not touch the spawns.
     */
    public static float refusalFor(@Nullable final Season season, final MobCategory category) {
        // With no season known, or either switch off, nothing is withheld.
        if (season == null || !HorizonConfig.EFFECTS_ENABLED.getAsBoolean()
                || !HorizonConfig.SEASONAL_SPAWNS.getAsBoolean()) {
            return 0.0F;
        }
        if (category != MobCategory.CREATURE && category != MobCategory.AMBIENT) {
            return 0.0F;
        }
        // There is no default branch, so a new Season constant must be given a share here before
        // this compiles.
        return switch (season) {
            case WINTER -> WINTER_REFUSAL;
            case AUTUMN -> AUTUMN_REFUSAL;
            case SPRING, SUMMER -> 0.0F;
        };
    }

    private static @Nullable Season seasonOf(final Level level) {
        return GenesisTimeApi.getSeason(level.getServer());
    }
}
