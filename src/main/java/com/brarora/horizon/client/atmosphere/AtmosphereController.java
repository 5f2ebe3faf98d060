package com.brarora.horizon.client.atmosphere;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.environment.WeatherShelter;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.LocalWeather;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.color.SeasonalFoliage;
import com.brarora.horizon.client.weather.ClientRainbow;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.effects.DryBiomes;
import com.brarora.horizon.sky.HorizonAttributes;
import com.brarora.horizon.weather.AfterRain;
import com.brarora.horizon.weather.FogDay;
import com.brarora.horizon.weather.HailBurst;
import com.brarora.horizon.weather.TimeWindow;
import com.brarora.horizon.weather.WeatherParticle;
import com.google.gson.JsonElement;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.Tags;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Client-side atmosphere driver. Each client tick it senses the weather at the camera
 * (mist, haze, blizzard, downpour, sandstorm, hail, wetness) and spawns weather and
 * seasonal particles; each frame it eases the smoothed intensities toward their targets,
 * tints the fog colour (sandstorm tint and twilight glow) and pulls in the atmospheric
 * fog distances.
 */
public final class AtmosphereController {

	/**
	 * Time constant in seconds for easing haze, blizzard, downpour and tint toward their
	 * targets.
	 */
	private static final float FOG_TIME_CONSTANT = 2.5F;
	/**
	 * Slower time constant for the sandstorm, so a storm builds up over seconds.
	 */
	private static final float STORM_TIME_CONSTANT = 4.0F;
	/**
	 * Particle density gain per unit of horizontal camera speed.
	 */
	private static final float SPEED_DENSITY = 1.6F;
	/**
	 * Cap on the speed-driven density gain.
	 */
	private static final float MAX_SPEED_DENSITY = 1.2F;
	/**
	 * Winter progress after which spore blossoms start showing in lush biomes.
	 */
	private static final float LATE_SEASON = 0.82F;
	/**
	 * Per-tick chance, scaled by particle density, of a late-winter spore blossom.
	 */
	private static final float FIRST_SIGNS = 0.04F;

	/**
	 * Wind strength below which the wind driver reads zero.
	 */
	private static final float WIND_DRIFT_THRESHOLD = 0.35F;
	/**
	 * Share of the sandstorm that still reaches a fully wind-sheltered camera.
	 */
	private static final float SHELTERED_WIND_FLOOR = 0.34F;

	/**
	 * Packed RGB without alpha, the same format as targetTint.
	 */
	private static final int DESERT_SAND = 0xC9A26E;
	private static final int BADLANDS_SAND = 0xB86A42;

	// Per-tick targets sensed at the camera.
	private float targetMist;
	private float targetHaze;
	private float targetBlizzard;
	private float targetStorm;
	private float targetDownpour;
	private float canopyWet;
	private float groundWet;
	private float targetAfterRain;
	private float targetHail;
	private float ambientDensity = 1.0F;
	/**
	 * This tick's camera wind exposure (0..1; 1 = fully exposed).
	 */
	private float windExposure = 1.0F;
	private float targetCalm = 1.0F;
	private int targetTint = 0xFFFFFF;
	private float targetTintStrength;
	private int mistColour = 0xD4D8DC;
	private int sandColour = DESERT_SAND;

	// Current (smoothed) intensities.
	private float haze;
	private float blizzard;
	private float storm;
	private float downpour;
	private float tintRed = 1.0F;
	private float tintGreen = 1.0F;
	private float tintBlue = 1.0F;
	private float tintStrength;

	/** Time of the previous frame in nanoseconds (0 = none yet). */
	private long lastFrameNanos;

	/**
	 * Spawn tally of the particle pass; reset at the start of each pass.
	 */
	private final SpawnEconomy economy = new SpawnEconomy();
	/**
	 * Level seen on the last tick; a change resets the particle census.
	 */
	private @Nullable ClientLevel lastLevel;

	/**
	 * Fog distances applied this frame; NaN when no atmospheric fog was adjusted.
	 */
	private float appliedFogStart = Float.NaN;
	private float appliedFogEnd = Float.NaN;

	/**
	 * Profiler timer for the client tick: sensing and particle spawning.
	 */
	public static final GenesisProfiler.Timer PARTICLE_TIMER =
			GenesisProfiler.timer("particles", GenesisProfiler.Scope.CLIENT);
	/**
	 * Profiler timer for the fog colour and fog distance events.
	 */
	public static final GenesisProfiler.Timer AIR_TIMER =
			GenesisProfiler.timer("air", GenesisProfiler.Scope.CLIENT);

	/**
	 * This frame's smoothed downpour, published for other readers.
	 */
	private static volatile float publishedDownpour;
	/**
	 * The spawn economy of the latest particle pass.
	 */
	private static volatile @Nullable SpawnEconomy active;

	/**
	 * Strength of the horizon glow at dawn and dusk.
	 */
	private static final float TWILIGHT_GLOW = 0.5F;

	/**
	 * Wires the controller onto the given game bus.
	 *
	 * @param gameEventBus game bus hosting the client atmosphere listeners
	 */
	public void register(IEventBus gameEventBus) {
		// The timer is stopped in finally, so an exception in tick still closes the sample.
		gameEventBus.addListener(ClientTickEvent.Post.class, event -> {
			long particleStart = GenesisProfiler.start();
			try {
				tick();
			} finally {
				GenesisProfiler.stop(PARTICLE_TIMER, particleStart);
			}
		});
		gameEventBus.addListener(ViewportEvent.ComputeFogColor.class, event -> {
			long airStart = GenesisProfiler.start();
			try {
				onComputeFogColor(event);
			} finally {
				GenesisProfiler.stop(AIR_TIMER, airStart);
			}
		});
		gameEventBus.addListener(ViewportEvent.RenderFog.class, event -> {
			long airStart = GenesisProfiler.start();
			try {
				onRenderFog(event);
			} finally {
				GenesisProfiler.stop(AIR_TIMER, airStart);
			}
		});
		// Rolls the client profiler window before this tick's Post timing is recorded.
		gameEventBus.addListener(ClientTickEvent.Pre.class,
				event -> GenesisProfiler.roll(GenesisProfiler.Scope.CLIENT));
		// Logging out clears every target, smoothed value and census, so nothing carries into the
		// next world.
		gameEventBus.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> reset());
	}

	/**
	 * Smoothed sandstorm intensity (0 when clear).
	 */
	public float getSandstormStrength() {
		return storm;
	}

	/**
	 * This tick's camera wind exposure (0..1; 1 = fully exposed).
	 */
	public float getWindExposure() {
		return windExposure;
	}

	/**
	 * @return smoothed downpour intensity, 0 in dry air
	 */
	public static float rainStrength() {
		return publishedDownpour;
	}

	/**
	 * Atmospheric fog start applied this frame, NaN when none was adjusted.
	 */
	public float getAppliedFogStart() {
		return appliedFogStart;
	}

	/**
	 * Atmospheric fog end applied this frame, NaN when none was adjusted.
	 */
	public float getAppliedFogEnd() {
		return appliedFogEnd;
	}

	/**
	 * @return 0 = weather fully closes in the far fog, 1 = no change
	 */
	public float getFogScale() {
		return farFogFactor();
	}

	/**
	 * The spawn economy of the latest particle pass, or null before the first one.
	 */
	public static @Nullable SpawnEconomy economy() {
		return active;
	}

	/** Clears all state on world exit so nothing carries over. */
	private void reset() {
		tintStrength = 0.0F;
		downpour = 0.0F;
		storm = 0.0F;
		blizzard = 0.0F;
		haze = 0.0F;
		targetTintStrength = 0.0F;
		targetDownpour = 0.0F;
		targetStorm = 0.0F;
		targetBlizzard = 0.0F;
		targetHaze = 0.0F;
		targetMist = 0.0F;
		targetHail = 0.0F;
		targetAfterRain = 0.0F;
		groundWet = 0.0F;
		canopyWet = 0.0F;
		targetCalm = 1.0F;
		ambientDensity = 1.0F;
		windExposure = 1.0F;
		publishedDownpour = 0.0F;
		lastFrameNanos = 0L;
		lastLevel = null;
		ParticleCensus.reset();
		economy.clear();
		CameraShelter.reset();
		ClientSandstorm.clear();
		ClientRainbow.clear();
	}

	/**
	 * Reads the weather at the camera and derives this tick's targets for mist, haze,
	 * blizzard, downpour, sandstorm, hail and wetness, then spawns particles.
	 */
	private void tick() {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		Entity camera = minecraft.getCameraEntity();
		if (level == null || camera == null) {
			return;
		}
		// Compared by identity, so any new ClientLevel instance, including a dimension change,
		// clears the census.
		if (level != lastLevel) {
			lastLevel = level;
			ParticleCensus.reset();
		}
		BlockPos pos = camera.blockPosition();
		// Updated before windExposure() is read below, so this tick's exposure follows the current
		// camera block.
		CameraShelter.update(level, pos);
		Holder<Biome> biome = level.getBiome(pos);
		Season season = ClientGenesisTime.getSeason();
		boolean dark = level.isDarkOutside();
		float rain = level.getRainLevel(1.0F);
		float thunder = level.getThunderLevel(1.0F);

		boolean dry = DryBiomes.hasSandstorms(biome);
		// Snow only counts once the rain level exceeds 0.2.
		boolean snowing = rain > 0.2F && biome.value().getPrecipitationAt(pos, level.getSeaLevel()) == Biome.Precipitation.SNOW;
		float outdoors = WeatherShelter.openness(level, pos);
		windExposure = CameraShelter.windExposure();
		LocalWeather weather = GenesisWeather.at(level, pos);
		float precipitation = weather.precipitation();
		// Local wind is reduced by the camera's shelter before feeding the blizzard.
		float localWind = weather.wind() * windExposure;
		// The sheltered camera keeps a floor of the storm. Exposure 0 gives 0.34 × strength, 0.5
		// gives 0.67 × strength, and 1 gives the full strength, all times outdoors.
		targetStorm = dry
				? ClientSandstorm.strength() * outdoors
				* (SHELTERED_WIND_FLOOR + (1.0F - SHELTERED_WIND_FLOOR) * windExposure)
				: 0.0F;
		sandColour = biome.is(Tags.Biomes.IS_BADLANDS) ? BADLANDS_SAND : DESERT_SAND;
		EnvironmentAttributeProbe air = minecraft.gameRenderer.getMainCamera().attributeProbe();
		GenesisTime fogClock = ClientGenesisTime.getTime();
		// Fog-day mist needs both a known time and a season. It is scaled by 1 - rain, so full
		// rain removes it.
		float fogDay = fogClock != null && season != null
				? FogDay.strength(fogClock.totalDays(), fogClock.dayProgress(), season)
				* (1.0F - rain) : 0.0F;
		targetMist = outdoors * (air.getValue(HorizonAttributes.MIST_DENSITY.get(), 1.0F) + fogDay)
				* (float) HorizonClientConfig.MIST_DENSITY.getAsDouble();
		mistColour = air.getValue(HorizonAttributes.MIST_COLOR.get(), 1.0F);
		ambientDensity = air.getValue(HorizonAttributes.AMBIENT_DENSITY.get(), 1.0F);
		// Calm drops as precipitation and sandstorm rise, floored at 0. For example, precipitation
		// 0.6 with storm 0.3 gives 0.1.
		targetCalm = Math.max(0.0F, 1.0F - precipitation - targetStorm);

		// Example: mist 0.5, precipitation 1 and outdoors 1 give 0.4 + 0.35 = 0.75. The result is
		// capped at 1.
		targetHaze = Math.min(1.0F, targetMist * 0.8F + precipitation * 0.35F * outdoors);
		// Blizzard needs precipitation above 0.4 or wind above 0.3 to register. Precipitation 0.8
		// with wind 0.6 and no thunder gives 0.64 + 0.33 = 0.97.
		targetBlizzard = snowing
				? outdoors * Mth.clamp((precipitation - 0.4F) * 1.6F + (localWind - 0.3F) * 1.1F + thunder * 0.5F, 0.0F, 1.0F)
				: 0.0F;
		// Without thunder, precipitation must exceed 0.5 to count as a downpour. 0.8 gives 0.66,
		// and full thunder adds 0.3.
		targetDownpour = weather.kind().isRain()
				? outdoors * Mth.clamp((precipitation - 0.5F) * 2.2F + thunder * 0.3F, 0.0F, 1.0F)
				: 0.0F;
		// Canopy and ground soak up and dry out at different rates.
		canopyWet = AfterRain.soak(canopyWet, targetDownpour, 1.0F / (90.0F * 20.0F));
		// Canopy rate is 1/1800 per tick and ground rate 1/4800, so the ground changes about 2.7
		// times slower than the canopy.
		groundWet = AfterRain.soak(groundWet, targetDownpour, 1.0F / (80.0F * 60.0F));
		targetAfterRain = AfterRain.haze(groundWet, targetDownpour) * outdoors;
		// Scaled by the downpour, so hail never shows without rain.
		targetHail = HailBurst.at(level.getGameTime(), thunder) * targetDownpour;
		// Must run after targetStorm is set above, because the tint target is derived from it.
		resolveTint(outdoors);

		// Targets are still sensed while paused; only particle spawning stops.
		if (HorizonClientConfig.PARTICLES.getAsBoolean() && !minecraft.isPaused()) {
			spawnParticles(minecraft, level, camera, biome, season, dry, dark);
		}
	}

	/**
	 * Picks this tick's tint target: the sand colour, weighted by the sandstorm and by how
	 * open the camera is.
	 */
	private void resolveTint(float outdoors) {
		// The target colour is always the sand colour. With no storm the strength target is 0, so
		// the tint simply fades out.
		targetTint = sandColour;

		// Example: storm target 0.5 at outdoors 1 gives 0.4. Outdoors also enters targetStorm, so
		// a half-open camera gets a quarter of the tint.
		targetTintStrength = targetStorm > 0.0F ? 0.8F * targetStorm * outdoors : 0.0F;
	}

	/**
	 * Eases the smoothed tint and air/precipitation intensities toward their targets over
	 * real time.
	 */
	private void advanceFrame() {
		long now = System.nanoTime();
		// The first frame assumes 0.05 s; long gaps are capped so nothing jumps.
		float seconds = lastFrameNanos == 0L ? 0.05F : Math.min(0.25F, (now - lastFrameNanos) / 1_000_000_000F);
		// The timestamp is stored before the zero check, so a zero-length frame still counts as
		// the previous frame.
		lastFrameNanos = now;
		if (seconds <= 0.0F) {
			return;
		}
		// Frame-rate independent easing: each frame closes 1 - e^(-dt/τ) of the gap to the target.
		// At dt = 0.05 s and τ = 2.5 s that is about 0.0198, so about 2% of the gap closes per
		// frame; after 2.5 s about 63% of the gap has closed, whatever the frame rate.
		float fog = 1.0F - (float) Math.exp(-seconds / FOG_TIME_CONSTANT);
		// With τ = 4 s a 0.05 s frame closes about 1.24% of the gap, so the sandstorm lags behind
		// the other intensities.
		float stormStep = 1.0F - (float) Math.exp(-seconds / STORM_TIME_CONSTANT);
		haze += (targetHaze - haze) * fog;
		blizzard += (targetBlizzard - blizzard) * fog;
		downpour += (targetDownpour - downpour) * fog;
		storm += (targetStorm - storm) * stormStep;
		tintStrength += (targetTintStrength - tintStrength) * fog;
		tintRed += ((targetTint >> 16 & 0xFF) / 255.0F - tintRed) * fog;
		tintGreen += ((targetTint >> 8 & 0xFF) / 255.0F - tintGreen) * fog;
		tintBlue += ((targetTint & 0xFF) / 255.0F - tintBlue) * fog;
		// Published once per eased frame, not per tick, so readers on other threads see the
		// smoothed value.
		publishedDownpour = downpour;
	}

	/**
	 * Applies the twilight glow and pulls the fog colour toward the sandstorm tint, when
	 * the {@link HorizonClientConfig#ATMOSPHERE master switch} is on.
	 */
	private void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
		// Easing runs before the master-switch check, so the smoothed values and rainStrength()
		// keep tracking the weather even with the atmosphere off. They advance only when this
		// event fires, so without fog-colour events they hold their last values.
		advanceFrame();
		if (!HorizonClientConfig.ATMOSPHERE.getAsBoolean()) {
			return;
		}
		applyTwilightGlow(event);
		float strength = Math.min(1.0F, tintStrength * (float) HorizonClientConfig.FOG_STRENGTH.getAsDouble());
		// Below this the blend is invisible, so the fog colour is left untouched.
		if (strength <= 0.002F) {
			return;
		}
		event.setRed(Mth.lerp(strength, event.getRed(), tintRed));
		event.setGreen(Mth.lerp(strength, event.getGreen(), tintGreen));
		event.setBlue(Mth.lerp(strength, event.getBlue(), tintBlue));
	}

	/**
	 * Blends the sunrise/sunset colour into the fog during twilight hours, strongest when
	 * the camera looks level toward the sun's side of the sky.
	 */
	private void applyTwilightGlow(ViewportEvent.ComputeFogColor event) {
		GenesisTime time = ClientGenesisTime.getTime();
		if (time == null) {
			return;
		}
		float window = TimeWindow.TWILIGHT_HOURS.weight(
				time.dayProgress(), GenesisDaylight.sunrise(time), GenesisDaylight.sunset(time));
		if (window <= 0.01F) {
			return;
		}
		Camera camera = event.getCamera();
		int colour = camera.attributeProbe().getValue(EnvironmentAttributes.SUNRISE_SUNSET_COLOR,
				(float) event.getPartialTick());
		float alpha = ARGB.alphaFloat(colour);
		if (alpha <= 0.01F) {
			return;
		}
		Vector3fc look = camera.forwardVector();
		// The sun is toward +x in the morning and toward -x in the afternoon.
		float towardsSun = time.dayProgress() < 0.5 ? look.x() : -look.x();
		if (towardsSun <= 0.0F) {
			return;
		}
		// Level is 1 when looking at the horizon and 0 straight up or down. It is squared, so
		// look.y = 0.5 gives 0.25.
		float level = 1.0F - Math.abs(look.y());
		// Example: facing the sun level, with full window, alpha and a strength option of 1, the
		// glow is 0.5, so the fog moves halfway to the sunrise colour.
		float glow = towardsSun * level * level * window * alpha * TWILIGHT_GLOW
				* (float) HorizonClientConfig.FOG_STRENGTH.getAsDouble();
		if (glow <= 0.002F) {
			return;
		}
		event.setRed(Mth.lerp(glow, event.getRed(), ARGB.redFloat(colour)));
		event.setGreen(Mth.lerp(glow, event.getGreen(), ARGB.greenFloat(colour)));
		event.setBlue(Mth.lerp(glow, event.getBlue(), ARGB.blueFloat(colour)));
	}

	/**
	 * Sets the atmospheric fog distances: scales them by the fog strength option, then pulls
	 * the fog in for haze, downpour, blizzard and sandstorm, and the sky and cloud ends with
	 * it. Other fog types are left to vanilla.
	 */
	private void onRenderFog(ViewportEvent.RenderFog event) {
		if (!HorizonClientConfig.ATMOSPHERE.getAsBoolean() || event.getType() != FogType.ATMOSPHERIC) {
			// NaN tells getters that no atmospheric fog was adjusted this frame.
			appliedFogEnd = Float.NaN;
			appliedFogStart = Float.NaN;
			return;
		}
		float strength = (float) HorizonClientConfig.FOG_STRENGTH.getAsDouble();
		FogData fog = event.getFogData();
		// Runs first, so the weather pull-in below works on the strength-scaled distances.
		applyAirStrength(fog, strength);
		// The weighted sum can pass 1 and is clamped. At 1 the fog starts right at the camera.
		float near = Mth.clamp((0.65F * haze + 0.7F * blizzard + 0.35F * downpour + storm) * strength, 0.0F, 1.0F);
		fog.environmentalStart = Mth.lerp(near, fog.environmentalStart, 0.0F);
		float original = fog.environmentalEnd;
		float end = original;
		// Each layer pulls the fog end toward its own visibility; the closest one wins.
		if (haze > 0.001F) {
			// Mist ramps from haze 0.1 (no effect) to 0.8 (full effect). For example, haze 0.45
			// gives 0.5.
			float mist = Mth.clamp((haze - 0.1F) / 0.7F, 0.0F, 1.0F);
			// Capping the visibility at the original end means a layer can only bring the fog
			// closer, never push it out.
			end = Math.min(end, Mth.lerp(Math.min(1.0F, mist * strength), original,
					Math.min(original, mistVisibility())));
		}
		if (downpour > 0.001F) {
			float weights = Math.min(1.0F, downpour * strength);
			end = Math.min(end, Mth.lerp(weights, original, Math.min(original, downpourVisibility())));
		}
		if (blizzard > 0.001F) {
			float weights = Math.min(1.0F, blizzard * strength);
			end = Math.min(end, Mth.lerp(weights, original, Math.min(original, blizzardVisibility())));
		}
		if (storm > 0.001F) {
			float weights = Math.min(1.0F, storm * strength);
			end = Math.min(end, Mth.lerp(weights, original, Math.min(original, sandstormVisibility())));
		}
		if (end < original) {
			fog.environmentalEnd = end;
			// Bring sky and cloud fog in along with the closer environmental fog.
			float veil = Mth.clamp(storm + 0.8F * blizzard + 0.5F * downpour + 0.7F * haze,
					0.0F, 1.0F) * strength;
			// Sky fog ends at most 1.5 times, and cloud fog at most 2 times, the new environmental
			// end. For example, an end of 32 caps the sky at 48 and clouds at 64.
			fog.skyEnd = Mth.lerp(veil, fog.skyEnd, Math.min(fog.skyEnd, end * 1.5F));
			fog.cloudEnd = Mth.lerp(veil, fog.cloudEnd, Math.min(fog.cloudEnd, end * 2.0F));
		}
		appliedFogStart = fog.environmentalStart;
		appliedFogEnd = fog.environmentalEnd;
	}

	/**
	 * Scales the environmental and sky fog by the fog strength option. A strength of 1
	 * changes nothing; below 1 blends toward the vanilla defaults (never closer than the
	 * current end), above 1 divides the distances.
	 */
	private static void applyAirStrength(FogData fog, float strength) {
		// Treats values within 0.001 of 1 as neutral to skip needless work.
		if (Math.abs(strength - 1.0F) <= 0.001F) {
			return;
		}
		float vanillaEnd = EnvironmentAttributes.FOG_END_DISTANCE.defaultValue();
		float vanillaStart = EnvironmentAttributes.FOG_START_DISTANCE.defaultValue();
		float vanillaSky = EnvironmentAttributes.SKY_FOG_END_DISTANCE.defaultValue();
		if (strength < 1.0F) {
			fog.environmentalStart = Mth.lerp(strength, vanillaStart, fog.environmentalStart);
			// Below 1 the end blends toward at least the vanilla default, so it never ends up
			// closer than the current end. At strength 0.5 it sits halfway.
			fog.environmentalEnd = Mth.lerp(strength, Math.max(vanillaEnd, fog.environmentalEnd), fog.environmentalEnd);
			// The sky target is limited by the render distance end before blending.
			fog.skyEnd = Mth.lerp(strength, Math.max(Math.min(vanillaSky, fog.renderDistanceEnd), fog.skyEnd), fog.skyEnd);
			return;
		}
		// Above 1 all three distances shrink: strength 2 halves them.
		fog.environmentalStart /= strength;
		fog.environmentalEnd /= strength;
		fog.skyEnd /= strength;
	}

	/**
	 * The far-fog scale from the strongest weather cover (blizzard, sandstorm, downpour);
	 * mist does not feed it.
	 */
	private float farFogFactor() {
		float strength = (float) HorizonClientConfig.FOG_STRENGTH.getAsDouble();
		// Downpour weighs in at 0.4, so a full downpour alone still leaves a far-fog scale of 0.6.
		float closeIn = Math.max(Math.max(0.8F * blizzard, storm), 0.4F * downpour);
		return 1.0F - Math.clamp(closeIn * strength, 0.0F, 1.0F);
	}

	/**
	 * Emits the loaded weather particle definitions around the camera, each scaled by its
	 * driver, and adds the seasonal particles (autumn leaves, summer fireflies, spring and
	 * late-winter spore blossoms). Density follows the density option and rises with
	 * camera speed.
	 */
	private void spawnParticles(Minecraft minecraft, ClientLevel level, Entity camera, Holder<Biome> biome,
								@Nullable Season season, boolean dry, boolean dark) {
		RandomSource random = level.getRandom();
		float density = (float) HorizonClientConfig.PARTICLE_DENSITY.getAsDouble();
		// A density of 0 or less turns off all particles, seasonal ones included.
		if (density <= 0.0F) {
			return;
		}
		float speed = (float) camera.getDeltaMovement().horizontalDistance();
		// Example: 0.5 blocks per tick gives 1 + 0.8, a ×1.8 density. The cap of 1.2 is reached at
		// 0.75 blocks per tick, giving ×2.2.
		density *= 1.0F + Mth.clamp(speed * SPEED_DENSITY, 0.0F, MAX_SPEED_DENSITY);
		// The same instance is published every pass and then reset, so readers see the tally of
		// the pass in progress.
		active = economy;
		economy.reset();
		Vec3 eye = camera.getEyePosition();

		RegistryOps<JsonElement> patchOps =
				WeatherParticlePatches.any() ? WeatherParticlePatches.ops() : null;
		float celsius = GenesisTemperature.at(level, camera.blockPosition());
		float altitude = (float) camera.getY();
		GenesisTime now = ClientGenesisTime.getTime();
		double dayProgress = now == null ? 0.5 : now.dayProgress();
		double sunrise = now == null ? 0.25 : GenesisDaylight.sunrise(now);
		double sunset = now == null ? 0.75 : GenesisDaylight.sunset(now);
		for (var entry : WeatherParticle.loaded(level.registryAccess()).entrySet()) {
			Identifier id = entry.getKey();
			WeatherParticle definition = patchOps == null ? entry.getValue()
					: WeatherParticlePatches.apply(id, entry.getValue(), patchOps);
			String group = definition.groupOf(id);
			float strength = driverStrength(level, definition.conditions().driver());
			// The test is strict: a strength equal to the threshold counts as absent.
			if (strength <= definition.conditions().threshold()) {
				continue; // weather absent: not counted as a rejection
			}
			if (!definition.conditions().matches(biome)
					|| (season != null && !definition.conditions().matches(season))) {
				economy.rejected(group, SpawnEconomy.Outcome.WRONG_PLACE);
				continue;
			}
			float share = definition.conditions().weight(celsius, altitude);
			// The time-of-day weight applies only when the time is known and the share is still
			// positive.
			if (share > 0.0F && now != null) {
				share *= definition.conditions().timeWeight(dayProgress, sunrise, sunset);
			}
			if (share <= 0.0F) {
				economy.rejected(group, SpawnEconomy.Outcome.WRONG_PLACE);
				continue;
			}
			ParticleEmitter.emit(minecraft, level, random, eye, id, definition, group,
					density * share * driverDensity(definition.conditions().driver(), strength), strength,
					colourFor(definition.conditions().driver()), economy);
		}

		// Dry biomes and an unknown season get no seasonal particles.
		if (season == null || dry) {
			return;
		}
		switch (season) {
			case AUTUMN -> spawnFallingLeaves(level, random, eye, density);
			case SPRING -> {
				if (!dark && isLush(biome) && random.nextFloat() < 0.3F * density) {
					level.addParticle(ParticleTypes.SPORE_BLOSSOM_AIR,
							eye.x + random.nextGaussian() * 8.0, eye.y + random.nextDouble() * 4.0 - 1.0,
							eye.z + random.nextGaussian() * 8.0, 0.0, 0.0, 0.0);
				}
			}
			case SUMMER -> {
				if (dark && isLush(biome)) {
					spawnFireflies(level, random, eye, density);
				}
			}
			case WINTER -> {
				// Late winter only: season progress above 0.82, rolled at 0.04 × density per tick.
				if (!dark && isLush(biome) && ClientGenesisTime.getSeason() != null
						&& GenesisClimate.seasonProgress() > LATE_SEASON
						&& random.nextFloat() < FIRST_SIGNS * density) {
					level.addParticle(ParticleTypes.SPORE_BLOSSOM_AIR,
							eye.x + random.nextGaussian() * 8.0, eye.y + random.nextDouble() * 4.0 - 1.0,
							eye.z + random.nextGaussian() * 8.0, 0.0, 0.0, 0.0);
				}
			}
		}
	}

	/**
	 * The current value of `driver` (0 = absent), tested against a definition's threshold
	 * and passed on to its emitter.
	 */
	private float driverStrength(ClientLevel level, WeatherParticle.Driver driver) {
		return switch (driver) {
			case MIST -> targetMist;
			// Sandstorm, blizzard and rain use the smoothed values; mist, after-rain, hail and
			// ambient use this tick's raw targets.
			case SANDSTORM -> storm;
			case BLIZZARD -> blizzard;
			case RAIN -> downpour;
			case DRIP -> canopyWet;
			case AFTER_RAIN -> targetAfterRain;
			case HAIL -> targetHail;
			case AMBIENT -> targetCalm;
			case WIND -> {
				float wind = GenesisWeather.wind(level) * windExposure;
				// Remaps wind 0.35..1 to 0..1. For example, 0.675 gives 0.5.
				yield wind < WIND_DRIFT_THRESHOLD ? 0.0F : (wind - WIND_DRIFT_THRESHOLD) / (1.0F - WIND_DRIFT_THRESHOLD);
			}
		};
	}

	/**
	 * The emission rate `driver` asks for at `strength`: the strength times the matching
	 * density option (ambient uses the ambient density attribute; wind is fixed at 1).
	 */
	private float driverDensity(WeatherParticle.Driver driver, float strength) {
		return switch (driver) {
			case MIST -> strength;
			case SANDSTORM -> strength
					* (float) HorizonClientConfig.SANDSTORM_DENSITY.getAsDouble();
			case BLIZZARD -> strength
					* (float) HorizonClientConfig.BLIZZARD_DENSITY.getAsDouble();
			case RAIN, DRIP, HAIL -> strength
					* (float) HorizonClientConfig.RAIN_DENSITY.getAsDouble();
			case AFTER_RAIN -> strength
					* (float) HorizonClientConfig.MIST_DENSITY.getAsDouble();
			case AMBIENT -> strength * ambientDensity;
			// The wind rate ignores strength; strength is still passed to the emitter separately.
			case WIND -> 1.0F;
		};
	}

	/**
	 * The colour a driver's particles are tinted with: mist colour for the wet drivers,
	 * sand colour for sandstorms, fixed tones for the rest.
	 */
	private int colourFor(WeatherParticle.Driver driver) {
		return switch (driver) {
			case MIST, DRIP, AFTER_RAIN -> mistColour;
			case SANDSTORM -> sandColour;
			case BLIZZARD -> 0xF4F8FF;
			case RAIN -> mistColour;
			case HAIL -> 0xEFF6FF;
			case AMBIENT, WIND -> 0xFFFFFF;
		};
	}

	/**
	 * Drops tinted leaf particles from leaf blocks near the camera that have air below,
	 * coloured with the local seasonal foliage tint.
	 */
	private void spawnFallingLeaves(ClientLevel level, RandomSource random, Vec3 eye, float density) {
		BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
		// Rounded: a density below 0.0625 gives no attempts at all.
		int attempts = Math.round(8.0F * density);
		for (int i = 0; i < attempts; i++) {
			// The box spans -10..10 on x and z and -5..7 on y around the eye.
			probe.set(eye.x + random.nextInt(21) - 10.0, eye.y + random.nextInt(13) - 5.0,
					eye.z + random.nextInt(21) - 10.0);
			if (!level.getBlockState(probe).is(BlockTags.LEAVES) || !level.getBlockState(probe.below()).isAir()) {
				continue;
			}
			// Only 35% of qualifying leaf blocks drop a leaf.
			if (random.nextFloat() > 0.35F) {
				continue;
			}
			int tint = SeasonalFoliage.leafParticleTint(BiomeColors.getAverageFoliageColor(level, probe), probe);
			// Forces full alpha, since the foliage tint is plain RGB.
			level.addParticle(ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, tint | 0xFF000000),
					probe.getX() + random.nextDouble(), probe.getY() - 0.05,
					probe.getZ() + random.nextDouble(), 0.0, 0.0, 0.0);
		}
	}

	/**
	 * Occasionally places a firefly just above the ground in a random column near the
	 * camera.
	 */
	private void spawnFireflies(ClientLevel level, RandomSource random, Vec3 eye, float density) {
		if (random.nextFloat() > 0.35F * density) {
			return;
		}
		// Columns are picked within -12..12 blocks of the eye.
		int x = Mth.floor(eye.x) + random.nextInt(25) - 12;
		int z = Mth.floor(eye.z) + random.nextInt(25) - 12;
		// Ignores leaves so fireflies appear under trees rather than on top of them.
		int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		level.addParticle(ParticleTypes.FIREFLY, x + random.nextDouble(), ground + 0.5 + random.nextDouble() * 2.0,
				z + random.nextDouble(), 0.0, 0.0, 0.0);
	}

	private static float mistVisibility() {
		return (float) HorizonClientConfig.MIST_VISIBILITY.getAsDouble();
	}

	private static float sandstormVisibility() {
		return (float) HorizonClientConfig.SANDSTORM_VISIBILITY.getAsDouble();
	}

	private static float blizzardVisibility() {
		return (float) HorizonClientConfig.BLIZZARD_VISIBILITY.getAsDouble();
	}

	private static float downpourVisibility() {
		return (float) HorizonClientConfig.DOWNPOUR_VISIBILITY.getAsDouble();
	}

	/**
	 * Shifts the brightness of a packed RGB by a random amount in ±`amount`, clamped.
	 */
	private static int jitter(RandomSource random, int rgb, int amount) {
		// amount must be 0 or more: 0 gives shift 0 and returns the colour unchanged. 10 gives a
		// shift of -10..10, the same for all three channels.
		int shift = random.nextInt(amount * 2 + 1) - amount;
		int r = Mth.clamp(((rgb >> 16) & 0xFF) + shift, 0, 255);
		int g = Mth.clamp(((rgb >> 8) & 0xFF) + shift, 0, 255);
		int b = Mth.clamp((rgb & 0xFF) + shift, 0, 255);
		// Any alpha bits of rgb are dropped.
		return (r << 16) | (g << 8) | b;
	}

	/**
	 * Whether a biome is lush enough for seasonal fireflies and spore blossoms.
	 */
	private static boolean isLush(Holder<Biome> biome) {
		return biome.is(Tags.Biomes.IS_FOREST) || biome.is(Tags.Biomes.IS_PLAINS) || biome.is(Tags.Biomes.IS_SWAMP)
				|| biome.is(Tags.Biomes.IS_JUNGLE) || biome.is(Tags.Biomes.IS_RIVER);
	}
}
