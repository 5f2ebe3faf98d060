package com.brarora.horizon.farming;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisDrought;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.season.Season;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.config.HorizonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * How a crop block fares where it stands: the temperature and humidity it is in, measured
 * against the {@link CropClimate} the data map gives its block.
 *
 * <p>This computes; {@link SeasonalFarming} decides what to do with the answer.
 */
public final class CropFertility {

    /** Blocks that make a greenhouse roof over a crop. */
    public static final TagKey<Block> GREENHOUSE_GLASS = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("genesis_horizon", "greenhouse_glass"));

    /** Share of the drought bite taken off an open-air crop's humidity. */
    private static final float DROUGHT_HUMIDITY_LOSS = 0.34f;

    /** How a crop is sheltered from the weather. */
    public enum Shelter {
        /** Open to the weather. */
        NONE,
        /** Under greenhouse glass within reach overhead. */
        GREENHOUSE,
        /** Below the underground level with no view of the sky. */
        UNDERGROUND
    }

    /**
     * The evaluation for one block. {@code bonus} multiplies the growth of a sheltered crop;
     * {@code humidity} already has the drought taken off.
     */
    public record Result(
            CropClimate climate,
            Season season,
            float temperature, float humidity,
            float temperatureFactor, float humidityFactor,
            float bonus,
            Shelter shelter,
            boolean tropical,
            boolean frost
    ) {
        /** The growth factor: zero under frost, otherwise both factors times the bonus. */
        public float growth() {
            // Can exceed 1 when the shelter bonus is above 1. For example, 1 × 1 × 1.5 = 1.5,
            // which SeasonalFarming turns into extra forced growth.
            return frost ? 0 : temperatureFactor * humidityFactor * bonus;
        }

        /** Whether the crop is effectively not growing. */
        public boolean dormant() {
            // The 0.001 threshold is shared with limit() and the red growth colour in FarmingText.
            return growth() <= 0.001f;
        }

        /**
         * What holds the crop back: frost first, nothing once it grows near ideal, otherwise
         * the factor that binds tighter, with the side of the band it is on.
         */
        public Limit limit() {
            if (frost) return Limit.FROST;
            // Growth here includes the bonus, so a sheltered crop can read NONE even while its
            // factors are below ideal.
            if (growth() >= CropClimate.IDEAL) return Limit.NONE;

            // Which side of the band the crop is on is judged against the midpoint, using the
            // temperature the factor was computed from and the drought-reduced humidity.
            Limit heat = felt(climate, shelter, temperature) < climate.idealTemperature()
                    ? Limit.TOO_COLD : Limit.TOO_HOT;
            float moistureMid = (climate.minHumidity() + climate.maxHumidity()) / 2f;
            Limit moisture = humidity < moistureMid ? Limit.TOO_DRY : Limit.TOO_WET;

            // A stalled factor is named first, with temperature checked before humidity.
            if (temperatureFactor <= 0.001f) return heat;
            if (humidityFactor <= 0.001f) return moisture;
            // Name the factor that binds tighter; a tie goes to temperature.
            return temperatureFactor <= humidityFactor ? heat : moisture;
        }
    }

    /** What holds a crop back. */
    public enum Limit {
        /** Growing well; nothing to name. */
        NONE,
        TOO_COLD,
        TOO_HOT,
        TOO_DRY,
        TOO_WET,
        /** Frost, which overrides everything else. */
        FROST
    }

    private CropFertility() {}

    /**
     * The crop's climate, or {@code null} when the block is not a crop we handle.
     */
    public static @Nullable CropClimate climateFor(BlockState state) {
        // A data map entry always wins, even for a block that is neither a crop nor a stem.
        CropClimate entry = state.typeHolder().getData(CropClimate.DATA_MAP);
        if (entry != null) return entry;
        // Crop and stem blocks missing from the data map get the fallback climate when enabled.
        Block block = state.getBlock();
        boolean crop = block instanceof CropBlock || block instanceof StemBlock;
        // Any other unlisted block gets null, and the growth handlers leave it alone.
        return crop && unlistedCropsEnabled() ? CropClimate.UNLISTED : null;
    }

    /**
     * Evaluate the crop at {@code pos} in {@code level}, or {@code null} when there is no
     * season yet.
     */
    public static @Nullable Result evaluate(Level level, BlockPos pos, CropClimate climate) {
        Season season = level.isClientSide()
                ? ClientGenesisTime.getSeason()
                : GenesisTimeApi.getSeason(level.getServer());
        // Without a season, callers leave growth untouched.
        if (season == null) return null;

        GenesisTemperature.Reading reading = GenesisTemperature.breakdown(level, pos);
        float temperature = reading.total();
        float humidity = reading.humidity();

        boolean tropical = GenesisClimate.isTropical(level.getBiome(pos).value());
        // A sheltered crop is warmer, gets the growth bonus, escapes frost and drought.
        Shelter shelter = shelterAt(level, pos);
        // The factor uses the sheltered temperature; the Result keeps the field temperature, and
        // limit() warms it the same way.
        float sheltered = felt(climate, shelter, temperature);
        float bonus = shelter == Shelter.NONE ? 1f : (float) HorizonConfig.GREENHOUSE_GROWTH.getAsDouble();
        // Frost is judged on the field temperature and only in the open, so any shelter means no
        // frost.
        boolean frost = shelter == Shelter.NONE && climate.killedByFrostAt(temperature);

        float drought = shelter == Shelter.NONE
                ? GenesisDrought.worldDryness(level) * GenesisDrought.bite(humidity)
                : 0f;
        // Clamped at zero. For example, humidity 0.4 with drought 0.6 gives 0.4 − 0.6 × 0.34 =
        // 0.196.
        float effectiveHumidity = Math.max(0f, humidity - drought * DROUGHT_HUMIDITY_LOSS);

        return new Result(
                climate, season,
                temperature, effectiveHumidity,
                climate.temperatureFactor(sheltered), climate.humidityFactor(effectiveHumidity),
                bonus, shelter, tropical, frost
        );
    }

    /**
     * How the block at {@code pos} is sheltered: greenhouse glass within the configured height
     * above, or deep enough underground without sight of the sky.
     */
    public static Shelter shelterAt(Level level, BlockPos pos) {
        // A height of zero or less skips the glass search.
        int height = HorizonConfig.GREENHOUSE_HEIGHT.getAsInt();
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // Starts one block above, so the crop's own block never counts as glass. Blocks between
        // the crop and the glass are not checked.
        for (int i = 1; i <= height; i++) {
            cursor.setY(pos.getY() + i);
            if (level.isOutsideBuildHeight(cursor)) break;
            if (level.getBlockState(cursor).is(GREENHOUSE_GLASS)) return Shelter.GREENHOUSE;
        }
        // Glass is checked first, so a crop under glass that is also deep underground counts as
        // GREENHOUSE. The level test is strict.
        if (pos.getY() < HorizonConfig.UNDERGROUND_LEVEL.getAsInt() && !level.canSeeSky(pos)) {
            return Shelter.UNDERGROUND;
        }
        return Shelter.NONE;
    }

    /** Whether seasonal farming is enabled and applies in this dimension. */
    public static boolean appliesIn(Level level) {
        // Compares the dimension id as a string, in namespace:path form.
        return HorizonConfig.FARMING_ENABLED.getAsBoolean()
                && HorizonConfig.FARMING_DIMENSIONS.get().contains(level.dimension().identifier().toString());
    }

    /** The temperature the crop grows at: the field temperature, warmed under any shelter. */
    private static float felt(CropClimate climate, Shelter shelter, float temperature) {
        return shelter == Shelter.NONE ? temperature : climate.shelteredTemperature(temperature);
    }

    private static boolean unlistedCropsEnabled() {
        return HorizonConfig.UNLISTED_CROPS.getAsBoolean();
    }

    private static float smoothstep(float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
