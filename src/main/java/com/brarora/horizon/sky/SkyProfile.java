package com.brarora.horizon.sky;

import com.brarora.core.season.Season;
import com.brarora.horizon.weather.TimeWindow;
import com.brarora.horizon.weather.Window;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.level.biome.Biome;

/**
 * One sky profile: which biomes it applies to, in which seasons, at what
 * time, in what weather, at what altitude and under what sky access, with
 * its strength, priority, attributes and optional haze.
 *
 * <p>Every matching field defaults to "always". Seasons are matched as a
 * weight rather than a gate: near either end of a season the weight blends
 * toward whether the neighbouring season is listed.
 */
public record SkyProfile(
        Optional<HolderSet<Biome>> biomes,
        List<Season> seasons,
        TimeWindow time,
        WeatherWindow weather,
        Optional<Window> y,
        SkyAccess sky,
        float strength,
        int priority,
        EnvironmentAttributeMap attributes,
        Optional<Haze> haze) {

    /**
     * The fraction of a season's progress, at each end, over which it
     * blends with the neighbouring season.
     */
    private static final float SEASON_BLEND = 0.12F;

    /**
     * An absent field gives an empty Optional, which matches every biome.
     */
    public static final MapCodec<Optional<HolderSet<Biome>>> BIOMES_CODEC =
            RegistryCodecs.homogeneousList(Registries.BIOME).optionalFieldOf("biomes");

    /**
     * Biomes, time and the Part fields all sit at the same level of one object; a missing time
     * reads as TimeWindow.ANY.
     */
    public static final Codec<SkyProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BIOMES_CODEC.forGetter(SkyProfile::biomes),
            TimeWindow.CODEC.optionalFieldOf("time", TimeWindow.ANY).forGetter(SkyProfile::time),
            Part.MAP_CODEC.forGetter(SkyProfile::part))
            .apply(instance, (biomes, time, part) -> part.at(biomes, time)));


    /** Everything of this profile except its biomes and time. */
    public SkyProfile.Part part() {
        // Together with Part.at this rebuilds the same profile, which is what lets the codec
        // encode through part().
        return new Part(seasons, weather, y, sky, strength, priority, attributes, haze);
    }


    /**
     * How much these seasons apply to {@code season} at {@code progress},
     * out of 1. Inside the blend bands the weight moves toward whether the
     * neighbouring season is listed, reaching a half at the boundary. An
     * empty list applies always.
     */
    public float seasonWeight(Season season, float progress) {
        if (seasons.isEmpty()) {
            return 1F;
        }

        float here = seasons.contains(season) ? 1F : 0F;
        Season neighbour;
        float blend;

        if (progress < SEASON_BLEND) {
            // Early in the season: blend toward the previous one.
            neighbour = previous(season);
            // Example: at progress 0 blend is 0.5; at 0.06 it is 0.25. A season listed alone then
            // weighs 0.75 against an unlisted previous season.
            blend = (SEASON_BLEND - progress) / (2F * SEASON_BLEND);
        } else if (progress > 1F - SEASON_BLEND) {
            neighbour = season.next();
            // Mirrors the early band: 0 at progress 0.88, rising to 0.5 at progress 1.
            blend = (progress - (1F - SEASON_BLEND)) / (2F * SEASON_BLEND);
        } else {
            return here;
        }

        float there = seasons.contains(neighbour) ? 1F : 0F;
        // When the neighbour's listing matches this season's, the weight stays 0 or 1 across the
        // band.
        return Mth.lerp(blend, here, there);
    }

    private static Season previous(Season season) {
        Season[] all = Season.valuesView();
        // floorMod wraps the first season to the last, where a plain minus one would index at -1.
        return all[Math.floorMod(season.ordinal() - 1, all.length)];
    }


    /**
     * Everything of a profile except its biomes and time, which the
     * enclosing codec reads alongside it.
     */
    public record Part(
            List<Season> seasons,
            WeatherWindow weather,
            Optional<Window> y,
            SkyAccess sky,
            float strength,
            int priority,
            EnvironmentAttributeMap attributes,
            Optional<Haze> haze) {

        /**
         * Defaults: no seasons means every season, weather and sky ANY, strength 1, priority 0, no
         * attributes. A strength outside 0 to 1 fails to decode.
         */
        public static final MapCodec<Part> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Season.CODEC.listOf()
                        .optionalFieldOf("seasons", List.of())
                        .forGetter(Part::seasons),
                WeatherWindow.CODEC.optionalFieldOf("weather", WeatherWindow.ANY)
                        .forGetter(Part::weather),
                Window.CODEC.optionalFieldOf("y").forGetter(Part::y),
                SkyAccess.CODEC.optionalFieldOf("sky", SkyAccess.ANY).forGetter(Part::sky),
                Codec.floatRange(0, 1).optionalFieldOf("strength", 1F).forGetter(Part::strength),
                Codec.INT.optionalFieldOf("priority", 0).forGetter(Part::priority),
                EnvironmentAttributeMap.CODEC_ONLY_POSITIONAL
                        .optionalFieldOf("attributes", EnvironmentAttributeMap.EMPTY)
                        .forGetter(Part::attributes),
                Haze.CODEC.optionalFieldOf("haze").forGetter(Part::haze))
                .apply(instance, Part::new));

        public static final Codec<Part> CODEC = MAP_CODEC.codec();

        /** Joins this part with biomes and time into a full profile. */
        public SkyProfile at(Optional<HolderSet<Biome>> biomes, TimeWindow time) {
            return new SkyProfile(biomes, seasons, time, weather, y, sky, strength, priority,
                    attributes, haze);
        }
    }


    /**
     * Whether a profile applies under open sky, underground, or either,
     * weighted by openness.
     */
    public enum SkyAccess implements StringRepresentable {
        ANY,
        OPEN,
        UNDERGROUND;

        public static final Codec<SkyAccess> CODEC = StringRepresentable.fromEnum(SkyAccess::values);

        /**
         * Expects openness from 0 to 1. OPEN and UNDERGROUND then always sum to 1.
         */
        public float weight(float openness) {
            return switch (this) {
                case ANY -> 1F;
                case OPEN -> openness;
                case UNDERGROUND -> 1F - openness;
            };
        }

        @Override
        public String getSerializedName() {
            // Lower-case names are the serialised form, for example "underground".
            return name().toLowerCase(Locale.ROOT);
        }
    }


    /**
     * How a profile is weighted by precipitation, thunder and whether the
     * precipitation is snow.
     */
    public enum WeatherWindow implements StringRepresentable {
        ANY,
        CLEAR,
        PRECIPITATION,
        RAIN,
        SNOW,
        STORM;

        public static final Codec<WeatherWindow> CODEC = StringRepresentable.fromEnum(WeatherWindow::values);

        /**
         * RAIN and SNOW split precipitation on the snowing flag. STORM depends on thunder alone,
         * whatever the precipitation.
         */
        public float weight(float precipitation, float thunder, boolean snowing) {
            return switch (this) {
                case ANY -> 1F;
                case CLEAR -> 1F - precipitation;
                case PRECIPITATION -> precipitation;
                case RAIN -> snowing ? 0F : precipitation;
                case SNOW -> snowing ? precipitation : 0F;
                case STORM -> thunder;
            };
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }


    /**
     * A layer of haze between two altitudes.
     *
     * @param color the haze colour.
     * @param bottomY at and below this height the factor is 1.
     * @param middleY optional join between a lower ramp and an upper one;
     *     must lie between {@code bottomY} and {@code topY}.
     * @param middleStrength the factor at {@code middleY}.
     * @param topY at and above this height the factor is 0.
     */
    public record Haze(
            int color,
            float strength,
            float bottomY,
            Optional<Float> middleY,
            float middleStrength,
            float topY,
            float fogPull) {

        /**
         * Defaults: strength 0.5, bottom_y 55, top_y 110, middle_strength 0.5, fog_pull 0.25.
         * Decoded values pass through the constructor check below.
         */
        public static final Codec<Haze> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ExtraCodecs.STRING_RGB_COLOR.fieldOf("color").forGetter(Haze::color),
                Codec.floatRange(0, 1).optionalFieldOf("strength", 0.5F).forGetter(Haze::strength),
                Codec.FLOAT.optionalFieldOf("bottom_y", 55F).forGetter(Haze::bottomY),
                Codec.FLOAT.optionalFieldOf("middle_y").forGetter(Haze::middleY),
                Codec.floatRange(0, 1).optionalFieldOf("middle_strength", 0.5F)
                        .forGetter(Haze::middleStrength),
                Codec.FLOAT.optionalFieldOf("top_y", 110F).forGetter(Haze::topY),
                Codec.floatRange(0, 1).optionalFieldOf("fog_pull", 0.25F).forGetter(Haze::fogPull))
                .apply(instance, Haze::new));


        public Haze {
            // The middle must lie strictly inside; a middle equal to either end is rejected. When
            // topY is not above bottomY, any middle is rejected.
            if (middleY.isPresent() && (middleY.get() <= bottomY || middleY.get() >= topY)) {
                throw new IllegalArgumentException(
                        "haze middle_y " + middleY.get() + " is not between bottom_y "
                                + bottomY + " and top_y " + topY);
            }
        }


        /**
         * How much haze sits at {@code y}, out of 1, ramping with smoothstep
         * from {@code bottomY} up to {@code topY}, through {@code middleY}
         * and {@code middleStrength} when a middle is set.
         */
        public float factorAt(double y) {
            if (topY <= bottomY) {
                // Degenerate rather than undefined: a band with no extent admits
                // everything below its floor and nothing above it.
                return y <= bottomY ? 1F : 0F;
            }
            if (y <= bottomY) {
                return 1F;
            }
            if (y >= topY) {
                return 0F;
            }
            if (middleY.isEmpty()) {
                // Example with the defaults of 55 and 110: y 82.5 gives t 0.5 and a factor of 0.5.
                return smoothstep((float) ((topY - y) / (topY - bottomY)));
            }

            float middle = middleY.get();
            if (y <= middle) {
                // t runs from 1 at bottomY to 0 at middleY, so the factor moves from 1 down to
                // middleStrength.
                float through = smoothstep((float) ((middle - y) / (middle - bottomY)));
                return Mth.lerp(through, middleStrength, 1F);
            }
            // Starts at middleStrength at the middle, so the two ramps meet without a jump, and
            // reaches 0 at topY.
            return middleStrength
                    * smoothstep((float) ((topY - y) / (topY - middle)));
        }


        private static float smoothstep(float t) {
            // The clamp keeps the curve within 0 to 1. Example: t 0.25 gives 0.15625.
            float clamped = Mth.clamp(t, 0F, 1F);
            return clamped * clamped * (3F - 2F * clamped);
        }
    }
}
