package com.brarora.horizon.farming;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * The temperature and humidity band a crop block grows in, supplied per block through a
 * data map.
 *
 * <p>Growth is zero at and beyond either edge of a band and ramps up to full over a short
 * distance inside each edge. Temperatures are in °C.
 */
public record CropClimate(
        /** Coldest temperature the crop grows at, in °C. */
        float minTemperature,
        /** Hottest temperature the crop grows at, in °C. */
        float maxTemperature,
        /** Driest humidity the crop grows at (0..1). */
        float minHumidity,
        /** Wettest humidity the crop grows at (0..1). */
        float maxHumidity,
        /**
         * Whether frost kills the crop. A {@link Frost#TENDER} crop dies at 0 °C or below;
         * a {@link Frost#HARDY} one does not.
         */
        Frost frost
) {
    /**
     * What a frost does to a crop. {@code TENDER} dies at the freeze ({@code <= 0 °C}),
     * {@code HARDY} survives it.
     */
    public enum Frost implements StringRepresentable {
        /**
         * These names are the values written in data map files, so renaming one stops existing
         * entries from decoding.
         */
        HARDY("hardy"),
        TENDER("tender");

        public static final Codec<Frost> CODEC = StringRepresentable.fromEnum(Frost::values);

        private final String serializedName;

        Frost(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String getSerializedName() {
            return serializedName;
        }
    }

    /**
     * Humidity outside 0..1 fails to decode instead of being clamped.
     */
    private static final Codec<Float> HUMIDITY =
            Codec.floatRange(0.0f, 1.0f);

    /**
     * Every field is optional. An empty entry decodes as 0..40 °C, 0..1 humidity and hardy. Min is
     * not checked against max, and a band whose min is not below its max grows nothing.
     */
    public static final Codec<CropClimate> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.FLOAT.optionalFieldOf("min_temperature", 0.0f)
                    .forGetter(CropClimate::minTemperature),
            Codec.FLOAT.optionalFieldOf("max_temperature", 40.0f)
                    .forGetter(CropClimate::maxTemperature),
            HUMIDITY.optionalFieldOf("min_humidity", 0.0f)
                    .forGetter(CropClimate::minHumidity),
            HUMIDITY.optionalFieldOf("max_humidity", 1.0f)
                    .forGetter(CropClimate::maxHumidity),
            Frost.CODEC.optionalFieldOf("frost", Frost.HARDY)
                    .forGetter(CropClimate::frost)
    ).apply(inst, CropClimate::new));

    /** The block data map holding each crop's climate, synced to clients. */
    public static final DataMapType<Block, CropClimate> DATA_MAP = DataMapType.builder(Identifier.fromNamespaceAndPath("genesis_horizon", "crop_climate"), Registries.BLOCK, CODEC)
            .synced(CODEC, false)
            .build();

    /**
     * The climate a crop block missing from the data map gets when unlisted crops are enabled.
     */
    public static final CropClimate UNLISTED = new CropClimate(
            4.0f, 32.0f, 0.20f, 0.95f, Frost.TENDER);

    /** How far inside each temperature edge growth ramps up to full, in °C. */
    public static final float TEMPERATURE_RAMP = 6.0f;

    /** How far inside each humidity edge growth ramps up to full. */
    public static final float HUMIDITY_RAMP = 0.15f;

    /** The growth at and above which a crop counts as growing well. */
    public static final float IDEAL = 0.9f;

    /** The warmth a greenhouse adds to the outside temperature, in °C. */
    public static final float GREENHOUSE_WARMTH = 10.0f;

    /**
     * Goes on the mod event bus, where data map types are registered.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterDataMapTypesEvent.class, e -> e.register(DATA_MAP));
    }

    /**
     * How fast this crop grows, from {@code 0} to {@code 1}, at the given temperature and
     * humidity: the product of the temperature and humidity factors.
     */
    public float growthFactor(float sheltered, float humidity) {
        // Because the two factors multiply, either one at zero stops growth. For example, 0.5 ×
        // 0.8 = 0.4.
        return temperatureFactor(sheltered) * humidityFactor(humidity);
    }

    /**
     * The temperature part of {@link #growthFactor}.
     */
    public float temperatureFactor(float sheltered) {
        // Expects the temperature the crop actually feels; it adds no greenhouse warmth itself.
        return ramp(sheltered, minTemperature, maxTemperature, TEMPERATURE_RAMP);
    }

    /**
     * The humidity part of {@link #growthFactor}.
     */
    public float humidityFactor(float humidity) {
        return ramp(humidity, minHumidity, maxHumidity, HUMIDITY_RAMP);
    }

    /**
     * The temperature under shelter: the outside temperature plus {@link #GREENHOUSE_WARMTH}.
     */
    public float shelteredTemperature(float fieldTemperature) {
        return fieldTemperature + GREENHOUSE_WARMTH;
    }

    /**
     * Whether frost kills this crop at the given temperature. A {@link Frost#TENDER} crop dies
     * at or below freezing; a {@link Frost#HARDY} one never dies of frost.
     */
    public boolean killedByFrostAt(float sheltered) {
        // Exactly 0 °C counts as frost.
        return frost == Frost.TENDER && sheltered <= 0.0f;
    }

    /** The middle of the temperature band. */
    public float idealTemperature() {
        return (minTemperature + maxTemperature) / 2.0f;
    }

    /**
     * The shared band factor: zero at and beyond {@code low} and {@code high}, ramping up to
     * full over {@code r} in from each edge (or over half the band if it is narrower than
     * {@code 2r}).
     */
    private static float ramp(float value, float low, float high, float r) {
        // The edges are exclusive: a value equal to min or max gives zero.
        if (value <= low || value >= high) return 0.0f;
        // For UNLISTED, 4..32 °C with r 6, the value 7 gives (7 − 4) / 6 = 0.5, and anything from
        // 10 to 26 gives 1. A 0..4 band ramps over 2, so the value 1 gives 0.5.
        float ramp = Math.min(r, (high - low) / 2.0f);
        // An empty band has already returned zero, so this is reached only with a non-positive r;
        // it keeps the division below from running with a zero or negative ramp.
        if (ramp <= 0.0f) return 1.0f;
        return Math.min(1.0f, Math.min((value - low) / ramp, (high - value) / ramp));
    }
}
