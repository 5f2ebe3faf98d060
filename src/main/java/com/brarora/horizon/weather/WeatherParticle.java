package com.brarora.horizon.weather;

import com.brarora.core.environment.WeatherShelter;
import com.brarora.core.season.Season;
import com.brarora.horizon.data.DataSet;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.biome.Biome;

/**
 * One weather particle policy: the single schema every per-element kind
 * (rain, snow, a falling leaf, mist) decodes into.
 *
 * @param sprites    sprite set the particle draws from
 * @param appearance render-side look: animation, facing, tint, size/alpha/life fades
 * @param motion     wind coupling, fall, and vertical behaviours
 * @param visibility distance-shell band + the weather flag + shelter arrival policy
 * @param placement  where an emitter scatters particles around its anchor
 * @param budget     cap, spawn rate, spatial exclusion, and how gusts modulate it
 * @param conditions state gate: driver + biome/season/temperature/altitude/time
 *   predicates; absent fields match everything
 */
public record WeatherParticle(
        Identifier sprites, Appearance appearance, Motion motion, Visibility visibility,
        Placement placement, Budget budget, Conditions conditions) {

    /**
     * Registry key under which data-driven sets of these policies are looked up. Data that uses
     * this path depends on its namespace and path.
     */
    public static final ResourceKey<Registry<DataSet<WeatherParticle>>> REGISTRY =
            ResourceKey.createRegistryKey(
                    Identifier.fromNamespaceAndPath("genesis_horizon", "weather_particle"));

    /**
     * Only motion and conditions may be left out, and they decode to STILL and ALWAYS. Every other
     * block is required. The motion and conditions map codecs are wrapped with codec(), so each is
     * a nested object, not fields merged into the top level.
     */
    public static final Codec<WeatherParticle> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("sprites").forGetter(WeatherParticle::sprites),
            Appearance.CODEC.fieldOf("appearance").forGetter(WeatherParticle::appearance),
            Motion.CODEC.codec().optionalFieldOf("motion", Motion.STILL).forGetter(WeatherParticle::motion),
            Visibility.CODEC.fieldOf("visibility").forGetter(WeatherParticle::visibility),
            Placement.CODEC.fieldOf("placement").forGetter(WeatherParticle::placement),
            Budget.CODEC.fieldOf("budget").forGetter(WeatherParticle::budget),
            Conditions.CODEC.codec().optionalFieldOf("conditions", Conditions.ALWAYS).forGetter(WeatherParticle::conditions)
    ).apply(i, WeatherParticle::new));

    public static final Codec<DataSet<WeatherParticle>> SET_CODEC = DataSet.codec(CODEC);

    public static Map<Identifier, WeatherParticle> loaded(RegistryAccess registries) {
        return DataSet.loaded(registries, REGISTRY);
    }

    /**
     * Render-side look of a particle.
     *
     * @param animated whether the sprite set is played as frames
     * @param tint     where the tint hue comes from
     * @param size     particle side, rolled once per particle
     * @param alpha    alpha range
     * @param lifetime ticks, rolled once per particle
     * @param fadeIn   lifetime fraction spent fading in
     * @param fadeOut  lifetime fraction spent fading out
     * @param growth   size change over a lifetime
     * @param darken   darkening range
     */
    public record Appearance(
            boolean animated, Facing facing, TintSource tint,
            Range size, Range alpha, IntRange lifetime, float fadeIn, float fadeOut,
            float growth, float colourJitter, Optional<Range> alphaDensity,
            Range darken, float spin, float wander
    ) {
        /**
         * Defaults apply when a key is missing: fade_in 0.2, fade_out 0.3, spin 1, wander 0.00025.
         * Out-of-range values fail to decode rather than being clamped.
         */
        public static final MapCodec<Appearance> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.BOOL.optionalFieldOf("animated", false).forGetter(Appearance::animated),
                Facing.CODEC.optionalFieldOf("facing", Facing.CAMERA).forGetter(Appearance::facing),
                TintSource.CODEC.optionalFieldOf("tint", TintSource.FIXED).forGetter(Appearance::tint),
                Range.CODEC.fieldOf("size").forGetter(Appearance::size),
                Range.CODEC.fieldOf("alpha").forGetter(Appearance::alpha),
                IntRange.CODEC.fieldOf("lifetime").forGetter(Appearance::lifetime),
                Codec.floatRange(0f, 1f).optionalFieldOf("fade_in", 0.2f).forGetter(Appearance::fadeIn),
                Codec.floatRange(0f, 1f).optionalFieldOf("fade_out", 0.3f).forGetter(Appearance::fadeOut),
                Codec.floatRange(-1f, 8f).optionalFieldOf("growth", 0f).forGetter(Appearance::growth),
                Codec.floatRange(0f, 1f).optionalFieldOf("colour_jitter", 0f).forGetter(Appearance::colourJitter),
                Range.CODEC.optionalFieldOf("alpha_density").forGetter(Appearance::alphaDensity),
                Range.CODEC.optionalFieldOf("darken", Range.ZERO).forGetter(Appearance::darken),
                Codec.floatRange(0f, 100f).optionalFieldOf("spin", 1f).forGetter(Appearance::spin),
                Codec.floatRange(0f, 0.02f).optionalFieldOf("wander", 0.00025f).forGetter(Appearance::wander)
        ).apply(i, Appearance::new));

        /** Alpha for an emitter density: {@code density + low}, capped at {@code high}; 1 without {@code alpha_density}. */
        public float densityAlpha(float density) {
            // Example: alpha_density [0.2, 0.8] at density 0.5 gives min(0.8, 0.7) = 0.7, and at
            // 0.9 it gives the cap 0.8. Nothing raises the result, so density 0 yields the low
            // value 0.2.
            return alphaDensity.map(r -> Math.min(r.high(), density + r.low())).orElse(1f);
        }
    }

    /**
     * Motion of a particle.
     *
     * <ul>
     *   <li>{@code hop_}* — a periodic rise-and-fall of
     *       {@code hop_height · |sin(age · hop_rate)|}.</li>
     *   <li>{@code lift} — upward motion; the particle rises when it is above 0.</li>
     * </ul>
     */
    public record Motion(float windFollow, float fall, float hopHeight, float hopRate, float lift) {
        /**
         * All zero, so a defaulted motion neither rises nor hops.
         */
        public static final Motion STILL = new Motion(0f, 0f, 0f, 0f, 0f);
        public static final MapCodec<Motion> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.floatRange(0f, 1f).optionalFieldOf("wind_follow", 0f).forGetter(Motion::windFollow),
                Codec.floatRange(0f, 4f).optionalFieldOf("fall", 0f).forGetter(Motion::fall),
                Codec.floatRange(0f, 8f).optionalFieldOf("hop_height", 0f).forGetter(Motion::hopHeight),
                Codec.floatRange(0f, 1f).optionalFieldOf("hop_rate", 0f).forGetter(Motion::hopRate),
                Codec.floatRange(0f, 4f).optionalFieldOf("lift", 0f).forGetter(Motion::lift)
        ).apply(i, Motion::new));

        public boolean rises() { return lift > 0f; }

        /**
         * Both terms must be positive. With either one at zero, hopAt returns 0 anyway.
         */
        public boolean hops() { return hopHeight > 0f && hopRate > 0f; }

        /** Hop offset at {@code age}: {@code hop_height · |sin(age · hop_rate)|}. */
        public float hopAt(float age) {
            // Example: hop_height 2, hop_rate 0.1, age 15 gives 2 · |sin 1.5|, about 1.99. The
            // absolute value repeats every π / hop_rate ticks, about 31 at rate 0.1. Mth.sin is
            // Minecraft's table-based approximation.
            return hopHeight * Math.abs(Mth.sin(age * hopRate));
        }
    }

    /**
     * Distance-shell band + emitter self-policy. The shell is four distances
     * that must strictly rise from {@code near_hidden} to {@code far_hidden}.
     *
     * @param weather hide with vanilla precipitation
     * @param shelterFade fade away under shelter cover
     * @param arrival per-kind shelter-arrival policy (ABOVE by default)
     */
    public record Visibility(float nearHidden, float nearVisible, float farVisible, float farHidden, boolean weather, boolean shelterFade, WeatherShelter.Arrival arrival) {
        /**
         * The four distances have no codec bound. Their ordering is checked only by the
         * constructor below.
         */
        public static final MapCodec<Visibility> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.FLOAT.fieldOf("near_hidden").forGetter(Visibility::nearHidden),
                Codec.FLOAT.fieldOf("near_visible").forGetter(Visibility::nearVisible),
                Codec.FLOAT.fieldOf("far_visible").forGetter(Visibility::farVisible),
                Codec.FLOAT.fieldOf("far_hidden").forGetter(Visibility::farHidden),
                Codec.BOOL.optionalFieldOf("weather", false).forGetter(Visibility::weather),
                Codec.BOOL.optionalFieldOf("shelter_fade", true).forGetter(Visibility::shelterFade),
                WeatherShelter.Arrival.CODEC.optionalFieldOf("arrival", WeatherShelter.Arrival.ABOVE).forGetter(Visibility::arrival)
        ).apply(i, Visibility::new));

        public Visibility {
            // The comparisons are strict, so two equal distances are rejected. A NaN distance
            // fails every comparison and is rejected too.
            if (!(nearHidden < nearVisible && nearVisible < farVisible && farVisible < farHidden)) {
                throw new IllegalArgumentException(
                        "distances must rise: near_hidden < near_visible < far_visible < far_hidden, got "
                                + nearHidden + " " + nearVisible + " " + farVisible + " " + farHidden);
            }
        }
    }

    /** Where an emitter scatters particles around its anchor. */
    public record Placement(
            Shape shape, Range radius, Curve radiusCurve, double radiusPower, double upwind,
            Anchor anchor, Range height, Curve heightCurve, double heightPower,
            Optional<Double> groundBelow, Optional<Double> groundAbove, boolean requireSky,
            double minAboveGround
    ) {
        /**
         * radius and height are required. ground_below and ground_above stay empty when missing,
         * with no default. Both powers default to 1.
         */
        public static final MapCodec<Placement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Shape.CODEC.optionalFieldOf("shape", Shape.RING).forGetter(Placement::shape),
                Range.CODEC.fieldOf("radius").forGetter(Placement::radius),
                Curve.CODEC.optionalFieldOf("radius_curve", Curve.UNIFORM).forGetter(Placement::radiusCurve),
                Codec.DOUBLE.optionalFieldOf("radius_power", 1d).forGetter(Placement::radiusPower),
                Codec.DOUBLE.optionalFieldOf("upwind", 0d).forGetter(Placement::upwind),
                Anchor.CODEC.optionalFieldOf("anchor", Anchor.GROUND).forGetter(Placement::anchor),
                Range.CODEC.fieldOf("height").forGetter(Placement::height),
                Curve.CODEC.optionalFieldOf("height_curve", Curve.UNIFORM).forGetter(Placement::heightCurve),
                Codec.DOUBLE.optionalFieldOf("height_power", 1d).forGetter(Placement::heightPower),
                Codec.DOUBLE.optionalFieldOf("ground_below").forGetter(Placement::groundBelow),
                Codec.DOUBLE.optionalFieldOf("ground_above").forGetter(Placement::groundAbove),
                Codec.BOOL.optionalFieldOf("require_sky", false).forGetter(Placement::requireSky),
                Codec.DOUBLE.optionalFieldOf("min_above_ground", 0d).forGetter(Placement::minAboveGround)
        ).apply(i, Placement::new));
    }

    /**
     * Serialized names are the keys written in data, so renaming one breaks existing files.
     */
    public enum Shape implements StringRepresentable {
        RING("ring"),
        BOX("box"),
        PLANT("plant"),
        WATER("water"),
        CANOPY("canopy"),
        HOT("hot");

        public static final Codec<Shape> CODEC = StringRepresentable.fromEnum(Shape::values);
        private final String serializedName;
        Shape(String serializedName) { this.serializedName = serializedName; }
        @Override public String getSerializedName() { return serializedName; }
    }

    public enum Anchor implements StringRepresentable {
        GROUND("ground"),
        EYE("eye");

        public static final Codec<Anchor> CODEC = StringRepresentable.fromEnum(Anchor::values);
        private final String serializedName;
        Anchor(String serializedName) { this.serializedName = serializedName; }
        @Override public String getSerializedName() { return serializedName; }
    }

    /** Distribution across a span: flat, power-curved ({@code u^p}) or a folded Gaussian scaled by {@code 1/p}. */
    public enum Curve implements StringRepresentable {
        UNIFORM("uniform"),
        NEAR("near"),
        HALF_NORMAL("half_normal");

        public static final Codec<Curve> CODEC = StringRepresentable.fromEnum(Curve::values);
        private final String serializedName;
        Curve(String serializedName) { this.serializedName = serializedName; }
        @Override public String getSerializedName() { return serializedName; }

        /**
         * Sample in {@code [0,1]} before callers map it onto their span.
         * HALF_NORMAL clamps mass beyond 1 to the boundary.
         */
        public double draw(RandomSource random, double p) {
            // UNIFORM ignores p. With p = 1, NEAR draws the same as UNIFORM. With p = 2, NEAR maps
            // u = 0.5 to 0.25 and biases toward 0. HALF_NORMAL with p = 1 clamps about 32% of
            // draws to exactly 1, since that share of |N(0,1)| lies above 1.
            return switch (this) {
                case UNIFORM -> random.nextDouble();
                case NEAR -> Math.pow(random.nextDouble(), p);
                case HALF_NORMAL -> Math.min(1d, Math.abs(random.nextGaussian()) / p);
            };
        }
    }

    /**
     * The driver plus spawn predicates: missing predicates match everything.
     * {@code temperature}/{@code altitude} weight the rate instead of
     * hard-cutting: full inside the window, linear {@code fade} falloff outside.
     */
    public record Conditions(
            Driver driver, float threshold,
            Optional<HolderSet<Biome>> biomes, Optional<List<Season>> seasons,
            Optional<Window> temperature, Optional<Window> altitude, TimeWindow time
    ) {
        /** The gate that matches everything — for policies without an explicit one. */
        public static final Conditions ALWAYS = new Conditions(Driver.WIND, 0f,
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), TimeWindow.ANY);

        /**
         * The driver is required once a conditions block is present. threshold then defaults to
         * 0.01, whereas ALWAYS uses 0.
         */
        public static final MapCodec<Conditions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Driver.CODEC.fieldOf("driver").forGetter(Conditions::driver),
                Codec.floatRange(0f, 1f).optionalFieldOf("threshold", 0.01f).forGetter(Conditions::threshold),
                RegistryCodecs.homogeneousList(Registries.BIOME).optionalFieldOf("biomes")
                        .forGetter(Conditions::biomes),
                Season.CODEC.listOf().optionalFieldOf("seasons").forGetter(Conditions::seasons),
                Window.CODEC.optionalFieldOf("temperature").forGetter(Conditions::temperature),
                Window.CODEC.optionalFieldOf("altitude").forGetter(Conditions::altitude),
                TimeWindow.CODEC.optionalFieldOf("time", TimeWindow.ANY).forGetter(Conditions::time)
        ).apply(i, Conditions::new));

        /**
         * A missing list matches everything. A list that is present but empty matches nothing.
         */
        public boolean matches(Holder<Biome> biome) {
            return biomes.isEmpty() || biomes.get().contains(biome);
        }

        public boolean matches(Season season) {
            return seasons.isEmpty() || seasons.get().contains(season);
        }

        /**
         * Temperature × altitude weight in {@code [0,1]}; 0 when outside either
         * window's fade reach.
         */
        public float weight(float celsius, float altitude) {
            // Example: temperature window [10, 20] with fade 5 at 22 °C gives 0.6. Multiplied by
            // an altitude weight of 1, the result is 0.6.
            float w = temperature.map(t -> t.weight(celsius)).orElse(1f);
            // Returns before altitude is read. A zero temperature weight decides the result alone.
            if (w <= 0f) return 0f;
            return w * this.altitude.map(a -> a.weight(altitude)).orElse(1f);
        }

        /** Time-of-day weight from the time window. */
        public float timeWeight(double dayTime, double dawn, double dusk) {
            return time.weight(dayTime, dawn, dusk);
        }
    }

    /** A float span; a single number in data decodes to {@code low == high}. */
    public record Range(float low, float high) {
        public static final Range ZERO = new Range(0f, 0f);
        /**
         * Accepts either [low, high] or a single number. Equal bounds encode back as a single
         * number. The order of low and high is not checked.
         */
        public static final Codec<Range> CODEC = Codec.either(Codec.FLOAT.listOf(2, 2), Codec.FLOAT).xmap(
                either -> either.map(pair -> new Range(pair.get(0), pair.get(1)), single -> new Range(single, single)),
                range -> range.low() == range.high()
                        ? Either.<List<Float>, Float>right(range.low())
                        : Either.<List<Float>, Float>left(List.of(range.low(), range.high())));

        public float sample(RandomSource random) {
            // Equal bounds return without drawing, so a fixed range consumes no random value.
            return low == high ? low : Mth.lerp(random.nextFloat(), low, high);
        }

        public double at(double t) {
            // t is not clamped, so values outside [0, 1] extrapolate. Example: [2, 6] at t = 0.25
            // gives 3.
            return low + (high - low) * t;
        }
    }

    /** An inclusive int span; a single number in data decodes to {@code low == high}. */
    public record IntRange(int low, int high) {
        public static final Codec<IntRange> CODEC = Codec.either(Codec.INT.listOf(2, 2), Codec.INT).xmap(
                either -> either.map(pair -> new IntRange(pair.get(0), pair.get(1)), single -> new IntRange(single, single)),
                range -> range.low() == range.high()
                        ? Either.<List<Integer>, Integer>right(range.low())
                        : Either.<List<Integer>, Integer>left(List.of(range.low(), range.high())));

        public int sample(RandomSource random) {
            // Both ends are included: [20, 40] draws 20 + nextInt(21), giving 20 to 40. When low
            // is at or above high, low is returned with no draw.
            return low >= high ? low : low + random.nextInt(high - low + 1);
        }
    }

    /**
     * Particle allocation of an emitter.
     *
     * @param group shared cap pool; defaults to the policy id, giving each
     *   policy its own pool
     * @param cap      pool ceiling
     * @param perTick  particles the emitter may spawn per tick
     * @param rate     spawn rate under neutral gusts
     * @param exclusion exclusion distance, in blocks
     * @param gustResponse how strongly gusts modulate {@code rate}
     */
    public record Budget(Optional<String> group, int cap, int perTick, float rate, float exclusion, float gustResponse) {
        /**
         * cap and per_tick must be at least 1. rate is required, but it may be 0.
         */
        public static final MapCodec<Budget> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group").forGetter(Budget::group),
                Codec.intRange(1, 100_000).fieldOf("cap").forGetter(Budget::cap),
                Codec.intRange(1, 10_000).fieldOf("per_tick").forGetter(Budget::perTick),
                Codec.floatRange(0f, 1_000f).fieldOf("rate").forGetter(Budget::rate),
                Codec.floatRange(0f, 64f).optionalFieldOf("exclusion", 0f).forGetter(Budget::exclusion),
                Codec.floatRange(0f, 4f).optionalFieldOf("gust_response", 0f).forGetter(Budget::gustResponse)
        ).apply(i, Budget::new));

        /** Effective rate for a wind-multiplier sample under this kind's gust response. */
        public float rateAt(double windMultiplier) {
            if (gustResponse <= 0f) return rate;
            // Example: rate 10, response 0.5. A multiplier of 1.4 gives 12, and 0.2 gives 6. The
            // max keeps strong responses from going negative: response 2 at multiplier 0.3 would
            // be -4, so it becomes 0.
            return Math.max(0f, rate * (1f + gustResponse * (float) (windMultiplier - 1d)));
        }
    }

    /** Budget group key: the declared group, else the policy id. */
    public String groupOf(Identifier id) {
        // Policies that share a group string share one pool. A declared group equal to another
        // policy's id string joins that policy's pool.
        return budget.group().orElseGet(id::toString);
    }

    /** Which weather signal an emitter's spawn gate reads. */
    public enum Driver implements StringRepresentable {
        /**
         * Serialized names are the data keys for driver.
         */
        MIST("mist"), SANDSTORM("sandstorm"), BLIZZARD("blizzard"), RAIN("rain"), DRIP("drip"),
        AFTER_RAIN("after_rain"), HAIL("hail"), AMBIENT("ambient"), WIND("wind");

        public static final Codec<Driver> CODEC = StringRepresentable.fromEnum(Driver::values);
        private final String serializedName;
        Driver(String serializedName) { this.serializedName = serializedName; }
        @Override public String getSerializedName() { return serializedName; }
    }
}
