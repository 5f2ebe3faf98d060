package com.brarora.horizon.farming;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Translation keys and tooltip lines for seasonal farming.
 */
public final class FarmingText {
    /** Prefix of the crop tooltip translation keys. */
    private static final String TOOLTIP = "tooltip.genesis_horizon.crop.";

    private FarmingText() {
    }

    /**
     * The translation key naming a crop's limit.
     */
    public static String limitKey(CropFertility.Limit limit) {
        // The key comes from the constant's name, so renaming a Limit changes its key. TOO_COLD
        // gives "...limit.too_cold". Locale.ROOT keeps the lowercasing independent of the system
        // locale.
        return "farming.genesis_horizon.limit." + limit.name().toLowerCase(Locale.ROOT);
    }

    /** The translation key naming a shelter. */
    public static String shelterKey(CropFertility.Shelter shelter) {
        // UNDERGROUND gives "...shelter.underground", so renaming a constant changes its key.
        return "farming.genesis_horizon.shelter." + shelter.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The growth as a percentage: green when near ideal, yellow while growing, red when stalled.
     */
    public static MutableComponent growth(float growth) {
        // These thresholds match CropClimate.IDEAL and Result.dormant. Growth above 1 shows as
        // more than 100%.
        ChatFormatting colour = growth >= CropClimate.IDEAL
                ? ChatFormatting.GREEN
                : growth > 0.001f ? ChatFormatting.YELLOW : ChatFormatting.RED;
        return Component.literal(Math.round(growth * 100f) + "%")
                .withStyle(colour);
    }

    /**
     * The tooltip for a crop climate: the temperature and humidity ranges as words, the exact
     * numbers when advanced, the frost tolerance and the greenhouse warmth.
     */
    public static List<Component> tooltip(CropClimate climate, boolean advanced) {
        List<Component> lines = new ArrayList<>(5);

        lines.add(Component.translatable(TOOLTIP + "header")
                .withStyle(ChatFormatting.GRAY));

        lines.add(Component.literal(" ").append(Component.translatable(TOOLTIP + "temperature",
                climateWord(climate.minTemperature()), climateWord(climate.maxTemperature())))
                .withStyle(ChatFormatting.GRAY));

        lines.add(Component.literal(" ").append(Component.translatable(TOOLTIP + "humidity",
                humidityWord(climate.minHumidity()), humidityWord(climate.maxHumidity())))
                .withStyle(ChatFormatting.GRAY));

        if (advanced) {
            // Humidity is shown as a percentage, so 0.2 prints as 20. "%%" prints a literal
            // percent sign, and Locale.ROOT fixes the number format.
            lines.add(Component.literal(String.format(Locale.ROOT,
                    " %.0f..%.0f °C   %.0f..%.0f%% RH",
                    climate.minTemperature(), climate.maxTemperature(),
                    climate.minHumidity() * 100f, climate.maxHumidity() * 100f))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }

        boolean tender = climate.frost() == CropClimate.Frost.TENDER;
        // The key ends in the serialized frost name, either "frost.hardy" or "frost.tender".
        lines.add(Component.literal(" ").append(Component.translatable(
                TOOLTIP + "frost." + climate.frost().getSerializedName()))
                .withStyle(tender ? ChatFormatting.RED : ChatFormatting.AQUA));

        // The warmth a greenhouse adds, in whole degrees.
        lines.add(Component.literal(" ").append(Component.translatable(TOOLTIP + "greenhouse",
                Math.round(CropClimate.GREENHOUSE_WARMTH)))
                .withStyle(ChatFormatting.DARK_GRAY));

        return lines;
    }

    /**
     * A temperature as a word.
     */
    private static Component climateWord(float celsius) {
        String word;
        // The lower bound of each band is inclusive. UNLISTED's 4 °C reads cold, and its 32 °C
        // reads hot.
        if (celsius <= 0f) {
            word = "frozen";
        } else if (celsius < 8f) {
            word = "cold";
        } else if (celsius < 16f) {
            word = "cool";
        } else if (celsius < 24f) {
            word = "mild";
        } else if (celsius < 32f) {
            word = "warm";
        } else {
            word = "hot";
        }
        return Component.translatable(TOOLTIP + "climate." + word);
    }

    /**
     * A humidity as a word: arid below 0.2, dry below 0.45, moist below 0.7, damp below 0.9,
     * otherwise wet.
     */
    private static Component humidityWord(float humidity) {
        String word;
        // UNLISTED's 0.20 reads dry, not arid, and its 0.95 reads wet.
        if (humidity < 0.20f) {
            word = "arid";
        } else if (humidity < 0.45f) {
            word = "dry";
        } else if (humidity < 0.70f) {
            word = "moist";
        } else if (humidity < 0.90f) {
            word = "damp";
        } else {
            word = "wet";
        }
        return Component.translatable(TOOLTIP + "humidity." + word);
    }
}
