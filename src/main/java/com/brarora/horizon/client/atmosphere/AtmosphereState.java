package com.brarora.horizon.client.atmosphere;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.environment.WeatherShelter;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.LocalWeather;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.effects.DryBiomes;
import com.brarora.horizon.sky.HorizonAttributes;
import com.brarora.horizon.weather.AfterRain;
import com.brarora.horizon.weather.FogDay;
import com.brarora.horizon.weather.HailBurst;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

/**
 * The atmosphere targets recomputed from the world each tick, and their per-frame glide toward
 * those targets.
 */
final class AtmosphereState {

    /** Time constant, in seconds, of the general glide. */
    private static final float FOG_TIME_CONSTANT = 2.5f;

    /** Time constant, in seconds, of the slower sandstorm glide. */
    private static final float STORM_TIME_CONSTANT = 4.0f;

    /** Share of the sandstorm that still reaches a camera fully sheltered from the wind. */
    private static final float SHELTERED_WIND_FLOOR = 0.34f;

    /** Dust colours for deserts and badlands. */
    private static final int DESERT_SAND = 0xC9A26E;
    private static final int BADLANDS_SAND = 0xB86A42;

    // Targets, recomputed by read().
    float targetMist;
    /** Mist plus a share of the precipitation. */
    float targetHaze;
    float targetBlizzard;
    float targetStorm;
    float targetDownpour;
    /** Wetness of leaves and other surfaces that catch the rain. */
    float canopyWet;
    /** Ground wetness. */
    float groundWet;
    /** Haze left behind after rain. */
    float targetAfterRain;
    float targetHail;
    /** Ambient particle density from the environment attributes. */
    float ambientDensity = 1.0f;

    /** How exposed the camera is to the wind, from {@link CameraShelter}. */
    float windExposure = 1.0f;

    /** How much of the world the current weather leaves calm. */
    float targetCalm = 1.0f;

    int targetTint = 0xFFFFFF;
    float targetTintStrength;
    int mistColour = 0xD4D8DC;
    /** The colour of the windborne dust in the current biome. */
    int sandColour = DESERT_SAND;

    @Nullable Holder<Biome> biome;
    @Nullable Season season;
    boolean dry;
    boolean dark;

    // Glided render state (0–1).
    float haze;
    float blizzard;
    float storm;
    float downpour;
    float tintRed = 1.0f;
    float tintGreen = 1.0f;
    float tintBlue = 1.0f;
    float tintStrength;

    private long lastFrameNanos;

    /** The glided downpour, published for readers on other threads. */
    static volatile float publishedDownpour;

    /** Recomputes the targets from the world around the camera. */
    void read(Minecraft minecraft, ClientLevel level, Entity camera) {
        BlockPos pos = camera.blockPosition();
        // Refresh the camera's shelter before its wind exposure is read below.
        CameraShelter.update(level, pos);
        Holder<Biome> here = level.getBiome(pos);
        biome = here;
        season = ClientGenesisTime.getSeason();
        dark = level.isDarkOutside();

        float rain = level.getRainLevel(1.0f);
        float thunder = level.getThunderLevel(1.0f);
        dry = DryBiomes.hasSandstorms(here);
        // Snow counts only when the rain level is above 0.2 and the biome precipitates snow at
        // this position and sea level.
        boolean snowing = rain > 0.2f
                && here.value().getPrecipitationAt(pos, level.getSeaLevel()) == Biome.Precipitation.SNOW;

        // Weather effects are scaled by how open the camera's position is.
        float outdoors = WeatherShelter.openness(level, pos);
        windExposure = CameraShelter.windExposure();
        LocalWeather weather = GenesisWeather.at(level, pos);
        float precipitation = weather.precipitation();
        float localWind = weather.wind() * windExposure;

        // The sandstorm only reaches the open, and shelter from the wind cuts it down to a floor.
        targetStorm = dry ? ClientSandstorm.strength() * outdoors * (SHELTERED_WIND_FLOOR + (1.0f - SHELTERED_WIND_FLOOR) * windExposure) : 0.0f;
        sandColour = here.is(Tags.Biomes.IS_BADLANDS) ? BADLANDS_SAND : DESERT_SAND;

        EnvironmentAttributeProbe air = minecraft.gameRenderer.getMainCamera().attributeProbe();

        // Fog days add to the environment's mist, fading out as it rains.
        GenesisTime clock = ClientGenesisTime.getTime();
        // Fog days need both a clock and a season, and full rain (1.0) cancels them entirely.
        float fogDay = clock != null && season != null
                ? FogDay.strength(clock.totalDays(), clock.dayProgress(), season)
                * (1.0f - rain)
                : 0.0f;
        // Mist is not clamped here and can exceed 1 with a fog day or a high slider. targetHaze
        // below caps at 1.
        targetMist = outdoors
                * (air.getValue(HorizonAttributes.MIST_DENSITY.get(), 1.0f) + fogDay)
                * (float) HorizonClientConfig.MIST_DENSITY.getAsDouble();
        mistColour = air.getValue(HorizonAttributes.MIST_COLOR.get(), 1.0f);
        ambientDensity = air.getValue(HorizonAttributes.AMBIENT_DENSITY.get(), 1.0f);

        // Calm is whatever the precipitation and the sandstorm leave over.
        targetCalm = Math.max(0.0f, 1.0f - precipitation - targetStorm);
        // Calm above never goes below 0; precipitation 0.6 with storm 0.5 gives 0.
        targetHaze = Math.min(1.0f, targetMist * 0.8f + precipitation * 0.35f * outdoors);
        // Example: precipitation 0.8, wind 0.6 and no thunder gives 0.64 + 0.33 = 0.97 before
        // scaling by openness.
        targetBlizzard = snowing ? outdoors * Mth.clamp(
                (precipitation - 0.4f) * 1.6f + (localWind - 0.3f) * 1.1f + thunder * 0.5f,
                0.0f, 1.0f) : 0.0f;
        // With no thunder, precipitation at or below 0.5 yields no downpour; 0.95 gives 0.99.
        targetDownpour = weather.kind().isRain() ? outdoors * Mth.clamp(
                (precipitation - 0.5f) * 2.2f + thunder * 0.3f, 0.0f, 1.0f) : 0.0f;
        // The canopy soaks at a faster rate than the ground.
        canopyWet = AfterRain.soak(canopyWet, targetDownpour, 0.00055555557f);
        // The two soak rates are 1/1800 and 1/4800 per call.
        groundWet = AfterRain.soak(groundWet, targetDownpour, 0.00020833334f);
        // Hail below is the downpour target times the burst, so it is zero whenever the downpour
        // target is zero.
        targetAfterRain = AfterRain.haze(groundWet, targetDownpour) * outdoors;
        // Hail follows the downpour target and the thunder.
        targetHail = HailBurst.at(level.getGameTime(), thunder) * targetDownpour;

        // This receives the state only after every target above has been set for this tick.
        AtmosphereColour.resolveTint(this, outdoors);
    }

    /** The frame's glide: per-render-frame interpolation that decouples transitions from 20 TPS. */
    void advanceFrame() {
        long now = System.nanoTime();
        /*
         * The glide is per render frame: the transition feels the same at 60 and 240 fps. The
         * delta clamps to a quarter of a second, so a stutter cannot jump the glide.
         */
        float seconds = lastFrameNanos == 0L ? 0.05f : Math.min(0.25f, (now - lastFrameNanos) / 1.0E9f);
        lastFrameNanos = now;
        // Two frames within the same nanoTime reading give zero elapsed time and leave everything
        // untouched.
        if (seconds <= 0.0f) {
            return;
        }
        // The exponential step composes across frames, so the result depends on elapsed time, not
        // frame count. After one time constant (2.5 s) the value has covered about 63% of the gap.
        // At 60 fps each step is about 0.0066.
        float fog = 1.0f - (float) Math.exp(-seconds / FOG_TIME_CONSTANT);
        float stormStep = 1.0f - (float) Math.exp(-seconds / STORM_TIME_CONSTANT);
        haze += (targetHaze - haze) * fog;
        blizzard += (targetBlizzard - blizzard) * fog;
        downpour += (targetDownpour - downpour) * fog;
        // The sandstorm follows its target more slowly, covering about 63% of the gap in 4 s.
        storm += (targetStorm - storm) * stormStep;
        tintStrength += (targetTintStrength - tintStrength) * fog;
        tintRed += ((targetTint >> 16 & 0xFF) / 255.0f - tintRed) * fog;
        tintGreen += ((targetTint >> 8 & 0xFF) / 255.0f - tintGreen) * fog;
        tintBlue += ((targetTint & 0xFF) / 255.0f - tintBlue) * fog;
        // This is written after the glide, so other threads see this frame's downpour.
        publishedDownpour = downpour;
    }

    /**
     * Clearing the biome makes AtmosphereSpawner.spawn return immediately until read() runs again.
     * The zero timestamp restarts the glide at 0.05 s.
     */
    void reset() {
        haze = 0.0f;
        blizzard = 0.0f;
        storm = 0.0f;
        downpour = 0.0f;
        tintStrength = 0.0f;
        targetHaze = 0.0f;
        targetBlizzard = 0.0f;
        targetStorm = 0.0f;
        targetDownpour = 0.0f;
        canopyWet = 0.0f;
        groundWet = 0.0f;
        targetHail = 0.0f;
        targetAfterRain = 0.0f;
        targetMist = 0.0f;
        targetTintStrength = 0.0f;
        targetCalm = 1.0f;
        ambientDensity = 1.0f;
        windExposure = 1.0f;
        publishedDownpour = 0.0f;
        lastFrameNanos = 0L;
        biome = null;
        season = null;
    }
}
