package com.brarora.horizon.sky;

import com.brarora.core.GenesisCore;
import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.environment.GenesisAttributeLayers;
import com.brarora.core.environment.WeatherShelter;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.world.GenesisTimeApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.attribute.GaussianSampler;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

/**
 * The sky-profile data registry and the environment-attribute layers that read it.
 *
 * <h2>How the layers compose</h2>
 * One positional layer per manipulated attribute evaluates <b>every</b> loaded profile at the camera and folds the
 * results in ascending {@link SkyProfile#priority() priority}. A profile with negligible weight contributes nothing
 * and the fold moves on.
 */
public final class SkyProfiles {

    public static final ResourceKey<Registry<SkyProfileSet>> REGISTRY =
            ResourceKey.createRegistryKey(
                    Identifier.fromNamespaceAndPath("genesis_horizon", "sky_profile"));

    /**
     * Weak-keyed, with weakly held values, so stale levels are not kept alive. The layers keep each value
     * reachable for as long as they are in use.
     */
    private static final Map<Level, WeakReference<Conditions>> ACTIVE =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Time constant, in seconds, of the exponential ease between blend targets on the client. Volatile so readers
     * see the latest setting without locking.
     */
    private static volatile float transitionSeconds;

    private SkyProfiles() {
    }

    /** Sets the ease time constant for blend transitions (clamped to >= 0; 0 = snap). */
    public static void setTransitionSeconds(float seconds) {
        // Negative inputs become 0, which makes ease snap to the target.
        transitionSeconds = Math.max(0.0F, seconds);
    }

    public static float transitionSeconds() {
        return transitionSeconds;
    }

    /**
     * Frame-rate-independent ease factor: the fraction a value moves toward its target after {@code dt} seconds,
     * with time constant {@code tau}. Returns 1 (snap, no easing) for a non-positive {@code tau} or {@code dt}.
     */
    public static float transitionAlpha(float dt, float tau) {
        // With dt = 0.05 and tau = 0.5 this gives 1 - e^-0.1 ≈ 0.095. Two 0.05 s steps move a
        // value as far as one 0.1 s step, which is what makes it frame-rate independent.
        if (tau <= 0.0F || dt <= 0.0F) return 1.0F;
        return 1.0F - (float) Math.exp(-dt / tau);
    }

    public static void register(IEventBus modEventBus) {
        // The same codec serves as the network codec, so the registry is sent to clients in the
        // same shape it is read in.
        modEventBus.addListener(DataPackRegistryEvent.NewRegistry.class, event ->
                event.dataPackRegistry(REGISTRY, SkyProfileSet.CODEC, SkyProfileSet.CODEC));
        GenesisAttributeLayers.register(
                Identifier.fromNamespaceAndPath("genesis_horizon", "sky"), SkyProfiles::addLayers);
    }

    /** One profile's current strength, for diagnostics. */
    public record Active(Identifier id, float weight) {
    }

    /**
     * Active profiles at {@code pos}, strongest first, read from the eased weights. Empty when no layers were
     * registered for the level.
     */
    public static List<Active> active(Level level, Vec3 pos) {
        var reference = ACTIVE.get(level);
        var conditions = reference == null ? null : reference.get();
        return conditions == null ? List.of() : conditions.describe(pos);
    }

    /** One loaded profile under its final id. */
    public record Loaded(Identifier id, SkyProfile profile) {
    }

    /**
     * Every sky profile loaded in {@code access}'s registry under its final id, files ordered by {@code order} and
     * then id. Empty when the registry is missing.
     */
    public static Map<Identifier, SkyProfile> loaded(RegistryAccess access) {
        var registry = access.lookup(REGISTRY).orElse(null);
        if (registry == null) return Map.of();

        // Sorting by order, then by id string, makes the merge deterministic. On an id collision
        // the file with the higher order (or later id) wins.
        var files = registry.listElements()
                .map(holder -> Map.entry(holder.key().identifier(), holder.value()))
                .sorted(Comparator.<Map.Entry<Identifier, SkyProfileSet>>comparingInt(entry -> entry.getValue().order())
                        .thenComparing(entry -> entry.getKey().toString()))
                .toList();
        var merged = SkyProfileSet.merge(files);
        // Biomes that no loaded profile covers get fallback profiles.
        var adopted = BiomeFallback.forUncovered(access, merged);
        // Returns merged as is when nothing is adopted; otherwise adopted entries go after it and
        // replace any equal id.
        if (adopted.isEmpty()) return merged;
        var all = new LinkedHashMap<>(merged);
        all.putAll(adopted);
        return all;
    }

    /** The layer recipe registered with {@link GenesisAttributeLayers}. */
    private static void addLayers(EnvironmentAttributeSystem.Builder builder, Level level) {
        PaletteOverrides.profilesLoaded(level.registryAccess());
        var loaded = new ArrayList<Loaded>();
        loaded(level.registryAccess()).forEach((id, profile) -> loaded.add(new Loaded(id, profile)));
        // With no profiles, no layers are added and this level is not entered in ACTIVE.
        if (loaded.isEmpty()) return;

        // List.sort is stable, so equal priorities keep the file order from loaded. The fold
        // applies higher priorities later, so they have the last say.
        loaded.sort(Comparator.comparingInt(entry -> entry.profile().priority()));
        GenesisCore.LOGGER.debug("Loaded {} sky profiles for {}",
                loaded.size(), level.dimension().identifier());
        var conditions = new Conditions(level, loaded);
        // describe reads this same instance, so diagnostics show exactly the weights the layers
        // use.
        ACTIVE.put(level, new WeakReference<>(conditions));

        // Only layer attributes that some profile actually writes.
        var attributes = new LinkedHashSet<EnvironmentAttribute<?>>();
        loaded.forEach(entry -> {
            attributes.addAll(entry.profile().attributes().keySet());
            // Haze bends the fog colour and fog distances.
            if (entry.profile().haze().isPresent()) {
                attributes.add(EnvironmentAttributes.FOG_COLOR);
                attributes.add(EnvironmentAttributes.FOG_END_DISTANCE);
                attributes.add(EnvironmentAttributes.SKY_FOG_END_DISTANCE);
            }
        });
        for (var attribute : attributes) {
            addLayer(builder, attribute, conditions, loaded);
        }
    }

    private static <Value> void addLayer(EnvironmentAttributeSystem.Builder builder,
                                         EnvironmentAttribute<Value> attribute,
                                         Conditions conditions, List<Loaded> loaded) {
        // Built once per layer rather than on every evaluation. Indexes line up with loaded and
        // with the weights array.
        var ids = loaded.stream().map(Loaded::id).toArray(Identifier[]::new);
        builder.addPositionalLayer(attribute, (previous, pos, interpolator) -> {
            // Every layer calls this for the same position, and the cache inside returns the same
            // array, so the sampling runs once.
            var weights = conditions.weights(pos);
            var value = previous;
            for (var index = 0; index < loaded.size(); index++) {
                // Same cut-off as describe and applyHaze, so a profile listed as inactive also
                // changes nothing.
                if (weights[index] <= 0.002F) continue; // negligible weight: leave the value alone
                // A palette override may replace the loaded profile.
                var profile = PaletteOverrides.resolve(ids[index], loaded.get(index).profile());
                if (profile.attributes().contains(attribute)) {
                    var tinted = profile.attributes().applyModifier(attribute, value);
                    // Blends from the value so far toward the modified value by this profile's
                    // weight; weight 1 fully replaces it.
                    value = attribute.type().stateChangeLerp().apply(weights[index], value, tinted);
                }
                if (profile.haze().isPresent()) {
                    // Underground profiles get their full haze; all others scale it by how open the sky is.
                    var lit = profile.sky() == SkyProfile.SkyAccess.UNDERGROUND ? 1.0F : conditions.skyShare();
                    value = applyHaze(attribute, value, profile.haze().get(), weights[index] * lit, pos);
                }
            }
            return value;
        });
    }

    /** Bends one fog row of the state so far toward the profile's haze. Anything else passes through untouched. */
    @SuppressWarnings("unchecked")
    private static <Value> Value applyHaze(EnvironmentAttribute<Value> attribute, Value value,
                                           SkyProfile.Haze haze, float weight, Vec3 pos) {
        // For example, factor 0.5 times weight 0.8 gives a bias of 0.4.
        var bias = haze.factorAt(pos.y) * weight;
        if (bias <= 0.002F) return value;
        // Colour and distance move by the same bias.
        if (attribute == EnvironmentAttributes.FOG_COLOR && value instanceof Integer fog) {
            return (Value) Integer.valueOf(ARGB.srgbLerp(bias * haze.strength(), fog, haze.color()));
        }
        if ((attribute == EnvironmentAttributes.FOG_END_DISTANCE
                || attribute == EnvironmentAttributes.SKY_FOG_END_DISTANCE)
                && value instanceof Float distance) {
            // With fogPull 0.5 and bias 0.8, the fog end becomes 0.6 times its previous distance.
            return (Value) Float.valueOf(distance * (1.0F - haze.fogPull() * bias));
        }
        return value;
    }

    /**
     * Evaluates the blend weights, shared by every layer so the expensive inputs (the Gaussian biome sample) are
     * computed once per tick and position.
     */
    private static final class Conditions {

        /** Positions within this many blocks of the cached one, in the same tick, reuse the cached weights. */
        private static final double CACHE_RADIUS = 4.0;
        /** Moving farther than this many blocks between evaluations snaps instead of easing. */
        private static final double JUMP = 32.0;
        /** Evaluations this many seconds apart or more snap instead of easing. */
        private static final float STALE_SECONDS = 0.5F;
        private final Level level;
        private final List<Loaded> profiles;
        private final float[] weights;
        private final float[] target;
        private final double[] biomeShare;
        /** profiles that actually depend on the biome */
        private final int[] biomeFiltered;
        /** whether any profile needs the sky openness at the camera; whether the dimension has skylight */
        private final boolean readsSurface, hasSky;
        /** How open the sky is at the camera [0,1], for haze. */
        private volatile float skyShare = 1F;
        /** Cache: biome -> indexes of the biome-filtered profiles that name it. */
        private final Map<Holder<Biome>, int[]> claimed = new IdentityHashMap<>();
        /**
         * Game time is never this value, so the first call always evaluates.
         */
        private long cachedTick = Long.MIN_VALUE;
        private Vec3 cachedPos = Vec3.ZERO;
        /** {@link System#nanoTime()} of the last ease. */
        private long easedNanos;
        /** Whether {@link #weights} has been settled yet: the first evaluation (and any jump) settles instantly. */
        private boolean hasEased;

        private Conditions(Level level, List<Loaded> loaded) {
            this.level = level;
            this.profiles = loaded;
            this.weights = new float[loaded.size()];
            this.target = new float[loaded.size()];
            this.biomeShare = new double[loaded.size()];
            // Lists only the biome-filtered indexes, so sampling and normalizing skip profiles
            // that always get share 1.
            this.biomeFiltered = IntStream.range(0, loaded.size())
                    .filter(index -> loaded.get(index).profile().biomes().isPresent())
                    .toArray();
            // Openness matters when a profile filters on sky access, or when its haze is scaled by
            // skyShare, which underground haze is not.
            this.readsSurface = loaded.stream().map(Loaded::profile).anyMatch(profile ->
                    profile.sky() != SkyProfile.SkyAccess.ANY
                    || (profile.haze().isPresent() && profile.sky() != SkyProfile.SkyAccess.UNDERGROUND));
            this.hasSky = level.dimensionType().hasSkyLight();
        }

        private float skyShare() {
            return skyShare;
        }

        /** The diagnostic view: active profiles strongest first, from the eased weights. */
        private synchronized List<Active> describe(Vec3 pos) {
            var weights = weights(pos);
            var active = new ArrayList<Active>();
            for (var index = 0; index < weights.length; index++) {
                if (weights[index] > 0.002F) {
                    active.add(new Active(profiles.get(index).id(), weights[index]));
                }
            }
            active.sort(Comparator.comparingDouble(Active::weight).reversed());
            return active;
        }

        private synchronized float[] weights(Vec3 pos) {
            var tick = level.getGameTime();
            // A new tick, or moving at least 4 blocks within one tick, re-evaluates. Callers get
            // the live array, which later evaluations mutate in place.
            if (tick != cachedTick || pos.distanceToSqr(cachedPos) >= CACHE_RADIUS * CACHE_RADIUS) {
                // The first evaluation or a long jump (a teleport) settles instead of easing.
                var jumped = !hasEased || pos.distanceToSqr(cachedPos) > JUMP * JUMP;
                cachedTick = tick;
                cachedPos = pos;
                evaluate(pos);
                // The target has to be fresh before easing toward it.
                ease(jumped);
            }
            return weights;
        }

        /**
         * Moves the reported {@link #weights} toward {@link #target} by the frame-rate-independent ease fraction.
         * Settles instantly on first use, after a jump, on a stale dt, off the client, or when the time constant is 0.
         */
        private void ease(boolean jumped) {
            var now = System.nanoTime();
            // The first call measures from 0, which gives a huge dt, but it is marked as jumped
            // anyway.
            var dt = (now - easedNanos) / 1.0E9F;
            easedNanos = now;
            var tau = transitionSeconds;
            // Only the client eases; server-side evaluations always snap.
            if (jumped || tau <= 0.0F || !level.isClientSide() || dt > STALE_SECONDS || dt <= 0.0F) {
                // Instant path: adopt the target wholesale and mark the weights settled.
                System.arraycopy(target, 0, weights, 0, weights.length);
                hasEased = true;
                return;
            }
            var alpha = transitionAlpha(dt, tau);
            for (var i = 0; i < weights.length; i++) {
                weights[i] = Mth.lerp(alpha, weights[i], target[i]);
            }
        }

        private void evaluate(Vec3 pos) {
            var time = level.isClientSide()
                    ? ClientGenesisTime.getTime()
                    : GenesisTimeApi.getTime(level.getServer());
            var season = level.isClientSide()
                    ? ClientGenesisTime.getSeason()
                    : GenesisTimeApi.getSeason(level.getServer());
            var progress = GenesisClimate.seasonProgress();
            // Without a time, this assumes midday with sunrise at 0.25 and sunset at 0.75. Without
            // a season, the season factor is skipped.
            var dayProgress = time != null ? time.dayProgress() : 0.5d;
            var sunrise = time != null ? GenesisDaylight.sunrise(time) : 0.25d;
            var sunset = time != null ? GenesisDaylight.sunset(time) : 0.75d;

            var state = GenesisWeather.at(level, BlockPos.containing(pos));
            var snowing = state.kind().isSnow();
            // Sky openness at the camera, only computed when some profile reads it.
            var openness = readsSurface ? WeatherShelter.openness(level, BlockPos.containing(pos)) : 1F;
            // Dimensions without skylight report full openness, so haze is not weakened there.
            skyShare = hasSky ? openness : 1F;

            sampleBiomes(pos);

            for (var index = 0; index < profiles.size(); index++) {
                var profile = profiles.get(index).profile();
                var weight = profile.strength() * (float) biomeShare[index];
                // Each factor applies only while the weight is still positive, so a zero skips the
                // remaining inputs.
                if (weight > 0F && season != null) weight *= profile.seasonWeight(season, progress);
                if (weight > 0F && time != null) weight *= profile.time().weight(dayProgress, sunrise, sunset);
                if (weight > 0F) weight *= profile.weather().weight(state.precipitation(), state.thunder(), snowing);
                if (weight > 0F && profile.y().isPresent()) weight *= profile.y().get().weight((float) pos.y);
                if (weight > 0F) weight *= profile.sky().weight(openness);
                target[index] = weight;
            }
        }

        /**
         * Computes each profile's biome share: profiles without a biome filter get 1, biome-filtered profiles get the
         * Gaussian-sampled weight of the biomes they name, divided by the total sampled weight.
         */
        private void sampleBiomes(Vec3 pos) {
            for (var index = 0; index < profiles.size(); index++) {
                // Reset on every evaluation because sampling adds into these slots.
                biomeShare[index] = profiles.get(index).profile().biomes().isEmpty() ? 1d : 0d;
            }
            if (biomeFiltered.length == 0) return; // no biome profiles loaded -> nothing to sample
            // Biome noise is stored per 4-block cell (a quart), so block coordinates are scaled by
            // 1/4.
            var quartered = pos.scale(0.25d);
            // A one-element array, because the lambda cannot reassign a local variable.
            var total = new double[1];
            GaussianSampler.sample(quartered, level.getBiomeManager()::getNoiseBiomeAtQuart, (weight, biome) -> {
                total[0] += weight;
                // One biome can credit several profiles; each one gets the full sample weight.
                for (var index : claimants(biome)) biomeShare[index] += weight;
            });
            if (total[0] <= 0d) return; // nothing sampled: nothing to normalize
            // For example, a total of 8 with 6 from named biomes gives a share of 0.75.
            for (var index : biomeFiltered) biomeShare[index] /= total[0];
        }

        /** the biome-filtered profiles naming this biome, matched once per distinct biome */
        private int[] claimants(Holder<Biome> biome) {
            // Holders are matched by identity. This map is only reached from the synchronized
            // weights method, so it needs no locking of its own.
            var known = claimed.get(biome);
            if (known != null) return known;
            var found = Arrays.stream(biomeFiltered)
                    .filter(index -> profiles.get(index).profile().biomes().orElseThrow().contains(biome))
                    .toArray();
            // Empty results are cached too, so biomes no profile names are not scanned again.
            claimed.put(biome, found);
            return found;
        }
    }
}
