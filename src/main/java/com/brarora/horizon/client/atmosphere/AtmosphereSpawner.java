package com.brarora.horizon.client.atmosphere;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.color.SeasonalFoliage;
import com.brarora.horizon.client.perf.ViewCulling;
import com.brarora.horizon.weather.WeatherParticle;
import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

/**
 * Turns the loaded {@link WeatherParticle} definitions into emitters around the camera, and adds
 * a few seasonal extras: falling leaves, fireflies and blossom.
 *
 * <p>Each definition is gated by its driver's strength, its biome and season conditions, and its
 * temperature, altitude and time-of-day weight; every rejection is recorded in the
 * {@link SpawnEconomy}.</p>
 */
final class AtmosphereSpawner {

    /** Turns the camera's horizontal speed into extra particle density. */
    private static final float SPEED_DENSITY = 1.6f;

    /** How much extra density full running speed can add on top of standing still. */
    private static final float MAX_SPEED_DENSITY = 1.2f;

    /** Past this point of the season the first-signs blossom turns up. */
    private static final float LATE_SEASON = 0.82f;

    /** The per-spawn chance the winter first-signs blossom fires at full density. */
    private static final float FIRST_SIGNS = 0.04f;

    /**
     * Wind exposure below which the wind driver reports no strength; the remainder above it is
     * rescaled to 0–1.
     */
    static final float WIND_DRIFT_THRESHOLD = 0.35f;

    private final AtmosphereState state;
    private final SpawnEconomy economy = new SpawnEconomy();

    /** Reused for every block sample. */
    private final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();

    /** The economy of the most recent spawn pass, published for readers on other threads. */
    private static volatile @Nullable SpawnEconomy active;

    AtmosphereSpawner(AtmosphereState state) {
        this.state = state;
    }

    /**
     * Which particles were admitted during the most recent spawn pass, or {@code null} while none
     * has run.
     */
    static @Nullable SpawnEconomy active() {
        return active;
    }

    /** Drops the previous tick's verdicts. */
    void reset() {
        economy.clear();
    }

    /**
     * A missing biome or a density of zero returns before the economy is published, so active()
     * keeps returning the previous pass's economy.
     */
    void spawn(Minecraft minecraft, ClientLevel level, Entity camera) {
        Holder<Biome> biome = state.biome;
        if (biome == null) {
            return;
        }
        @Nullable Season season = state.season;
        RandomSource random = level.getRandom();
        float density = (float) HorizonClientConfig.PARTICLE_DENSITY.getAsDouble();
        if (density <= 0.0f) {
            return;
        }
        // More particles when the camera moves fast, capped.
        float speed = (float) camera.getDeltaMovement().horizontalDistance();
        // Speed is horizontal blocks per tick. At 0.5 the factor is 1 + 0.8 = 1.8, and from 0.75
        // upward it stays capped at 2.2.
        density *= 1.0f + Mth.clamp(speed * SPEED_DENSITY, 0.0f, MAX_SPEED_DENSITY);

        // The tick's economy is published before any emitter rolls a dice.
        active = economy;
        economy.reset();
        ViewCulling.prepare(minecraft, camera);
        Vec3 eye = camera.getEyePosition();

        // Operator patches, resolved once per tick and only when any exist.
        RegistryOps<JsonElement> patchOps = WeatherParticlePatches.any() ? WeatherParticlePatches.ops() : null;

        float celsius = GenesisTemperature.total(level, camera.blockPosition());
        float altitude = (float) camera.getY();

        // Sampled once per tick, not once per condition: it is the same answer every time.
        GenesisTime now = ClientGenesisTime.getTime();
        double dayProgress = now == null ? 0.5d : now.dayProgress();
        double sunrise = now == null ? 0.25d : GenesisDaylight.sunrise(now);
        double sunset = now == null ? 0.75d : GenesisDaylight.sunset(now);

        // Every loaded weather particle definition becomes an emitter if its conditions allow.
        for (Map.Entry<Identifier, WeatherParticle> entry
                : WeatherParticle.loaded(level.registryAccess()).entrySet()) {
            Identifier id = entry.getKey();
            WeatherParticle definition = patchOps == null ? entry.getValue()
                    : WeatherParticlePatches.apply(id, entry.getValue(), patchOps);
            // Rejections are recorded against the group, not against the single emitter.
            String group = definition.groupOf(id);
            float strength = driverStrength(level, definition.conditions().driver());
            // A definition at or below its driver threshold is skipped with no economy entry. Only
            // place and weight rejections are recorded.
            if (strength <= definition.conditions().threshold()) {
                continue;
            }
            // With no season, only the biome condition is checked and the season conditions are
            // ignored.
            if (!definition.conditions().matches(biome)
                    || (season != null && !definition.conditions().matches(season))) {
                economy.rejected(group, SpawnEconomy.Outcome.WRONG_PLACE);
                continue;
            }
            // Weighted by temperature and altitude, then by the time of day.
            float share = definition.conditions().weight(celsius, altitude);
            // The time-of-day weight is only applied when a clock exists and the share is still
            // positive. Without a clock, the fallback day values are never consulted.
            if (share > 0.0f && now != null) {
                share *= definition.conditions().timeWeight(dayProgress, sunrise, sunset);
            }
            // This catches a zero or negative share from either the temperature/altitude weight or
            // the time weight.
            if (share <= 0.0f) {
                economy.rejected(group, SpawnEconomy.Outcome.WRONG_PLACE);
                continue;
            }
            // The emitter's density is global density × share × driver density. For example, 1.0 ×
            // 0.5 × (0.8 strength × 1.0 rain slider) = 0.4.
            ParticleEmitter.emit(minecraft, level, random, eye, id, definition, group,
                    density * share * driverDensity(definition.conditions().driver(), strength),
                    strength, colourFor(definition.conditions().driver()), economy);
        }

        // Sandstorm biomes also skip the seasonal extras, even when a season is known.
        if (season == null || state.dry) {
            // No calendar, no life: fireflies and petals assume a season exists.
            return;
        }
        boolean dark = state.dark;

        switch (season) {
            case AUTUMN -> spawnFallingLeaves(level, random, eye, density);
            case SUMMER -> {
                // Fireflies after dusk.
                if (dark && isLush(biome)) {
                    spawnFireflies(level, random, eye, density);
                }
            }
            // The chance per spawn call is 0.3 × density, so from a density of about 3.34 the
            // blossom spawns every time.
            case SPRING -> {
                // Petals and pollen.
                if (!dark && isLush(biome) && random.nextFloat() < 0.3f * density) {
                    spawnBlossom(level, random, eye);
                }
            }
            // Only the last 18% of winter qualifies, at 4% × density per spawn call.
            case WINTER -> {
                // Late winter: the first blossom.
                if (!dark && isLush(biome) && GenesisClimate.seasonProgress() > LATE_SEASON
                        && random.nextFloat() < FIRST_SIGNS * density) {
                    spawnBlossom(level, random, eye);
                }
            }
            default -> {
            }
        }
    }

    /** Each driver's current 0–1 strength. */
    private float driverStrength(ClientLevel level, WeatherParticle.Driver driver) {
        return switch (driver) {
            case MIST -> state.targetMist;
            case HAIL -> state.targetHail;
            case AFTER_RAIN -> state.targetAfterRain;
            case SANDSTORM -> state.storm;
            case BLIZZARD -> state.blizzard;
            case RAIN -> state.downpour;
            case DRIP -> state.canopyWet;
            case AMBIENT -> state.targetCalm;
            case CAVE -> caveDepth(level);

            // Wind counts only above the drift threshold.
            case WIND -> {
                // Exposure is 0–1, so shelter can pull even a strong wind under the threshold.
                float wind = GenesisWeather.wind(level) * state.windExposure;
                // Example: a wind of 0.8 at full exposure gives (0.8 − 0.35) / 0.65 ≈ 0.69, and
                // exactly 0.35 gives 0.
                yield wind < WIND_DRIFT_THRESHOLD
                        ? 0.0f
                        : (wind - WIND_DRIFT_THRESHOLD) / (1.0f - WIND_DRIFT_THRESHOLD);
            }
        };
    }

    /** Scales the driver's strength by the player's density sliders. */
    private float driverDensity(WeatherParticle.Driver driver, float strength) {
        // For WIND the strength never scales density, so wind particles depend only on the share
        // and the global density.
        return switch (driver) {
            case RAIN, DRIP, HAIL -> strength * (float) HorizonClientConfig.RAIN_DENSITY.getAsDouble();
            case SANDSTORM -> strength * (float) HorizonClientConfig.SANDSTORM_DENSITY.getAsDouble();
            case BLIZZARD -> strength * (float) HorizonClientConfig.BLIZZARD_DENSITY.getAsDouble();
            // Mist strength already carries the mist slider.
            case MIST -> strength;
            case AFTER_RAIN -> strength * (float) HorizonClientConfig.MIST_DENSITY.getAsDouble();
            case CAVE -> strength * (float) HorizonClientConfig.CAVE_DUST_DENSITY.getAsDouble();
            case AMBIENT -> strength * state.ambientDensity;
            // The wind has no density slider of its own.
            case WIND -> 1.0f;
        };
    }

    /** The default tint for each driver's particles. */
    private int colourFor(WeatherParticle.Driver driver) {
        return switch (driver) {
            case SANDSTORM -> state.sandColour;
            case MIST, AFTER_RAIN, RAIN, DRIP -> state.mistColour;
            case BLIZZARD -> 0xF4F8FF;
            case HAIL -> 0xEFF6FF;
            case AMBIENT, CAVE, WIND -> 0xFFFFFF;
        };
    }

    /** 0–1 darkness of the sky light at the camera's eye: the cave dust driver. */
    private float caveDepth(ClientLevel level) {
        // Dimensions without sky light have no sky level to measure, so they get no cave dust.
        if (!HorizonClientConfig.CAVE_DUST.getAsBoolean() || !level.dimensionType().hasSkyLight()) {
            return 0.0f;
        }
        // The camera is looked up again here because driverStrength is only handed the level.
        Entity camera = Minecraft.getInstance().getCameraEntity();
        if (camera == null) {
            return 0.0f;
        }
        probe.set(camera.getX(), camera.getEyeY(), camera.getZ());
        int sky = level.getBrightness(LightLayer.SKY, probe);
        // Sky light 6 or above gives 0, 3 gives 0.5 and 0 gives 1.
        return sky >= 6 ? 0.0f : 1.0f - sky / 6.0f;
    }

    private void spawnFallingLeaves(ClientLevel level, RandomSource random, Vec3 eye, float density) {
        /*
         * Leaves drop from leaf blocks with air below, tinted with the biome's foliage colour;
         * a few random samples around the camera per tick.
         */
        int attempts = Math.round(8.0f * density);
        // There are round(8 × density) samples, so density 1 gives 8 and anything below 0.0625
        // gives none. Offsets span ±10 horizontally and −5 to +7 vertically from the eye.
        for (int i = 0; i < attempts; i++) {
            probe.set(eye.x + random.nextInt(21) - 10, eye.y + random.nextInt(13) - 5,
                    eye.z + random.nextInt(21) - 10);
            // A leaf needs air directly below it to drop from, and then only about 35% of
            // qualifying samples spawn.
            if (!level.getBlockState(probe).is(BlockTags.LEAVES)
                    || !level.getBlockState(probe.below()).isAir()
                    || random.nextFloat() > 0.35f) {
                continue;
            }
            int tint = SeasonalFoliage.leafParticleTint(BiomeColors.getAverageFoliageColor(level, probe), probe);
            // ColorParticleOption takes ARGB, so the alpha byte is forced to opaque.
            level.addParticle(ColorParticleOption.create(ParticleTypes.TINTED_LEAVES,
                            tint | 0xFF000000),
                    probe.getX() + random.nextDouble(), probe.getY() - 0.05d,
                    probe.getZ() + random.nextDouble(), 0.0d, 0.0d, 0.0d);
        }
    }

    private static void spawnFireflies(ClientLevel level, RandomSource random, Vec3 eye, float density) {
        // At most one firefly per tick, with a chance of 0.35 × density.
        if (random.nextFloat() > 0.35f * density) {
            return;
        }
        int x = Mth.floor(eye.x) + random.nextInt(25) - 12;
        int z = Mth.floor(eye.z) + random.nextInt(25) - 12;
        // Ignoring leaves puts fireflies near the forest floor rather than on the treetops. They
        // appear 0.5–2.5 blocks above that height.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        level.addParticle(ParticleTypes.FIREFLY, x + random.nextDouble(),
                ground + 0.5d + random.nextDouble() * 2.0d, z + random.nextDouble(), 0.0d, 0.0d, 0.0d);
    }

    private static void spawnBlossom(ClientLevel level, RandomSource random, Vec3 eye) {
        // The horizontal spread is Gaussian with an 8-block standard deviation. Height runs from 1
        // below the eye to 3 above it.
        level.addParticle(ParticleTypes.SPORE_BLOSSOM_AIR, eye.x + random.nextGaussian() * 8.0d,
                eye.y + random.nextDouble() * 4.0d - 1.0d, eye.z + random.nextGaussian() * 8.0d,
                0.0d, 0.0d, 0.0d);
    }

    /**
     * True for forest, plains, swamp, jungle or river biomes.
     */
    private static boolean isLush(Holder<Biome> biome) {
        return biome.is(Tags.Biomes.IS_FOREST) || biome.is(Tags.Biomes.IS_PLAINS)
                || biome.is(Tags.Biomes.IS_SWAMP) || biome.is(Tags.Biomes.IS_JUNGLE)
                || biome.is(Tags.Biomes.IS_RIVER);
    }
}
