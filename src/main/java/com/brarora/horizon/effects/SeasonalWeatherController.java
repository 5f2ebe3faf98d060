/*
 * Rolls a seasonal weather spell at each day change and season change, unless the weather is held,
 * and applies it through the vanilla weather timers and GenesisWeather's intensity and wind
 * targets. Rain rolled during dry weather waits in pendingSpell until precipitation starts.
 * Precipitation that starts with no pending spell instead gets intensity and wind rolled from the
 * current season. applying is true only while applyFor changes the weather, and isApplying exposes
 * that to other code.
 */
package com.brarora.horizon.effects;

import com.brarora.core.event.GenesisSeasonEvent;
import com.brarora.core.event.GenesisTimeEvent;
import com.brarora.core.season.Season;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.GenesisWeatherEvent;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.config.HorizonConfig;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.jspecify.annotations.Nullable;

public final class SeasonalWeatherController {

    private boolean applying;

    // Rolled rain whose intensity is applied once precipitation actually starts.
    private SeasonWeatherProfile.@Nullable WeatherSpell pendingSpell;

    public void register(IEventBus gameEventBus) {
        gameEventBus.addListener(GenesisTimeEvent.DayChanged.class, this::onDayChanged);
        gameEventBus.addListener(GenesisSeasonEvent.Changed.class, this::onSeasonChanged);
        gameEventBus.addListener(GenesisWeatherEvent.PrecipitationStarted.class, this::onPrecipitationStarted);
        gameEventBus.addListener(ServerStoppingEvent.class, event -> {
            applying = false;
            pendingSpell = null;
        });
    }

    private void onPrecipitationStarted(GenesisWeatherEvent.PrecipitationStarted event) {
        MinecraftServer server = event.getServer();
        SeasonWeatherProfile.WeatherSpell spell = pendingSpell;
        // Cleared before use, so a pending spell applies to one precipitation start only. It is
        // applied even if effects were turned off after it was rolled.
        pendingSpell = null;
        if (spell != null && spell.raining()) {
            GenesisWeather.setTarget(server, spell.intensity(), spell.wind());
            return;
        }

        Season season = GenesisTimeApi.getSeason(server);
        if (season == null
                || !HorizonConfig.EFFECTS_ENABLED.getAsBoolean()
                || !HorizonConfig.WEATHER_ENABLED.getAsBoolean()) {
            return;
        }
        SeasonWeatherProfile profile = SeasonWeatherProfile.forSeason(season);
        // Thunder comes from the event, so a storm that starts with thunder skews toward heavy
        // rain.
        float intensity = profile.rollIntensity(server.overworld().getRandom(), event.isThundering());
        GenesisWeather.setTarget(server, intensity, profile.windFor(server.overworld().getRandom(), intensity, event.isThundering()));
    }

    private void onDayChanged(GenesisTimeEvent.DayChanged event) {
        applyFor(event.getServer());
    }

    private void onSeasonChanged(GenesisSeasonEvent.Changed event) {
        if (applyFor(event.getServer())) {
            GenesisHorizon.LOGGER.debug("Season turned to {}; rolled fresh weather",
                    event.getSeason().getSerializedName());
        }
    }

    
    public boolean applyFor(MinecraftServer server) {
        if (!HorizonConfig.EFFECTS_ENABLED.getAsBoolean() || !HorizonConfig.WEATHER_ENABLED.getAsBoolean()) {
            return false;
        }
        Season season = GenesisTimeApi.getSeason(server);
        // While the weather is held, no roll happens. Returning false here means the season-change
        // log line appears only when fresh weather was applied.
        if (season == null || GenesisWeather.data(server).isHeld()) {
            return false;
        }

        SeasonWeatherProfile.WeatherSpell spell = SeasonWeatherProfile.forSeason(season)
                .roll(server.overworld().getRandom());
        applying = true;
        try {
            if (spell.raining()) {

                boolean alreadyRaining = server.overworld().isRaining();
                // Clears the clear-weather timer and sets the rain timer to the spell's duration.
                server.setWeatherParameters(0, spell.durationTicks(), true, spell.thundering());
                // If it was already raining, the targets are set now. Otherwise the spell is kept
                // until onPrecipitationStarted picks it up.
                if (alreadyRaining) {

                    GenesisWeather.setTarget(server, spell.intensity(), spell.wind());
                } else {
                    pendingSpell = spell;
                }
            } else {
                server.setWeatherParameters(spell.durationTicks(), 0, false, false);

                // A dry spell keeps the current target intensity and changes only the wind.
                GenesisWeather.setTarget(server, GenesisWeather.data(server).targetIntensity(), spell.wind());
            }
        } finally {
            // Runs in finally, so applying is cleared even if a weather call throws.
            applying = false;
        }
        return true;
    }

    
    public boolean isApplying() {
        return applying;
    }
}
