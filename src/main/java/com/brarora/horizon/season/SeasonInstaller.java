package com.brarora.horizon.season;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.season.SeasonProvider;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.config.HorizonConfig;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Installs the configured season mapping on the Genesis clock once the
 * server has started, warning when the configured start months do not fit
 * the running calendar.
 */
public final class SeasonInstaller {

    private SeasonInstaller() {}

    public static void register(IEventBus gameEventBus) {
        // LOW priority makes this run after NORMAL and higher listeners for the same
        // server-started event.
        gameEventBus.addListener(
                EventPriority.LOW,
                ServerStartedEvent.class,
                SeasonInstaller::onServerStarted);
    }

    private static void onServerStarted(ServerStartedEvent event) {
        GenesisTimeManager manager = GenesisTimeApi.getManager(event.getServer());
        // Without a clock there is nothing to install on, so the mapping stays as it was.
        if (manager == null) {
            GenesisHorizon.LOGGER.warn(
                    "Genesis clock unavailable; leaving the default season mapping in place");
            return;
        }

        GenesisCalendar calendar = manager.getCalendar();
        if (!HorizonConfig.fitsCalendar(calendar)) {
            // Not fatal: the provider falls back to an even split instead.
            GenesisHorizon.LOGGER.warn(
                    "Configured season start months do not fit a {} month calendar; "
                            + "falling back to an even split",
                    calendar.monthsPerYear());
        }

        // The provider is built and installed even when the months do not fit; the fallback is its
        // own job.
        SeasonProvider provider = HorizonConfig.createSeasonProvider(calendar);
        manager.setSeasonProvider(provider);

        // Read after setSeasonProvider, so the logged season comes from the new mapping.
        GenesisHorizon.LOGGER.info(
                "Season mapping installed; it is currently {}",
                manager.getSeason().getSerializedName());
    }
}
