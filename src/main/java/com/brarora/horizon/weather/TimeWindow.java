package com.brarora.horizon.weather;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;

/**
 * When of the day a storm is eligible, as a weight over the day rather than a yes/no.
 */
public enum TimeWindow implements StringRepresentable {
    /** Every hour weighs the same. */
    ANY,
    /** While the sun is up. */
    DAY,
    /** While it is dark. */
    NIGHT,
    /** Around sunrise and sunset. */
    TWILIGHT_HOURS,
    /** Just before sunrise and just after sunset. */
    AFTERGLOW;

    /** Half-width of the twilight band, as a fraction of the day. */
    private static final double TWILIGHT = 0.035;

    /** How far the afterglow peaks sit from sunrise and sunset, in twilights. */
    private static final double AFTERGLOW_OFFSET = 1.5;

    /**
     * Uses getSerializedName, so TWILIGHT_HOURS is read and written as "twilight".
     */
    public static final Codec<TimeWindow> CODEC = StringRepresentable.fromEnum(TimeWindow::values);

    /**
     * How much this window wants to hold {@code dayProgress}.
     *
     * @param dayProgress position through the day-night cycle, 0–1
     * @param sunriseMoment the sun's rising, as a fraction of the day
     * @param sunsetMoment the sun's setting, as a fraction of the day
     */
    public float weight(double dayProgress, double sunriseMoment, double sunsetMoment) {
        return switch (this) {
            case ANY -> 1f;
            case DAY -> (float) day(dayProgress, sunriseMoment, sunsetMoment);
            case NIGHT -> (float) (1.0 - day(dayProgress, sunriseMoment, sunsetMoment));
            case TWILIGHT_HOURS -> (float)
                    Math.max(peak(dayProgress, sunriseMoment), peak(dayProgress, sunsetMoment));
            case AFTERGLOW -> {
                // Peaks shifted before sunrise and after sunset.
                yield (float) Math.max(
                        peak(dayProgress, sunriseMoment - AFTERGLOW_OFFSET * TWILIGHT),
                        peak(dayProgress, sunsetMoment + AFTERGLOW_OFFSET * TWILIGHT));
            }
        };
    }

    /** Full by day, dying out across the twilight either side of it. */
    private static double day(double dayProgress, double sunriseMoment, double sunsetMoment) {
        // With sunrise at 0.25: 0 at 0.215, 0.5 at 0.25, full at 0.285; dusk mirrors this around
        // sunset.
        double dawn = Mth.clamp((dayProgress - (sunriseMoment - TWILIGHT)) / (2.0 * TWILIGHT), 0.0, 1.0);
        double dusk = Mth.clamp(((sunsetMoment + TWILIGHT) - dayProgress) / (2.0 * TWILIGHT), 0.0, 1.0);
        return Math.min(dawn, dusk);
    }

    /** One at the moment itself, nothing a full twilight away — round the wrapped midnight line. */
    private static double peak(double dayProgress, double moment) {
        double wrapped = wrap(moment);
        double apart = Math.abs(dayProgress - wrapped);
        // Distance round the day, e.g. 0.99 and 0.01 are 0.02 apart.
        apart = Math.min(apart, 1.0 - apart);
        // One at the moment, falling linearly to zero at 0.07 away.
        return Mth.clamp(1.0 - apart / (2.0 * TWILIGHT), 0.0, 1.0);
    }

    private static double wrap(double value) {
        // Into 0–1, e.g. an afterglow moment of 0.25 − 0.0525 stays 0.1975 and −0.0525 becomes
        // 0.9475.
        return value - Math.floor(value);
    }

    @Override
    public String getSerializedName() {
        // The only constant whose serialized name differs from its lower-case name.
        return this == TWILIGHT_HOURS ? "twilight" : name().toLowerCase(Locale.ROOT);
    }
}
