package com.brarora.horizon.weather;

import com.brarora.horizon.data.DataSet;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.Mth;

/**
 * A meteor shower: a peak date (a fraction through the year), how far the
 * event spreads either side of that day, its peak rate, the radiant the
 * meteors stream away from, their color and speed. Outside its window a
 * shower is dormant.
 */
public record MeteorShower(float peak, float width, float peakRate, float altitude, float azimuth, int color, float speed) {

    public static final ResourceKey<Registry<DataSet<MeteorShower>>> REGISTRY = ResourceKey.createRegistryKey(
            Identifier.fromNamespaceAndPath("genesis_horizon", "meteor_shower"));

    public static final Codec<MeteorShower> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.floatRange(0.0f, 1.0f).fieldOf("peak").forGetter(MeteorShower::peak),
            Codec.floatRange(0.0f, 0.25f).optionalFieldOf("width", 0.012f).forGetter(MeteorShower::width),
            ExtraCodecs.POSITIVE_FLOAT.fieldOf("peak_rate").forGetter(MeteorShower::peakRate),
            Codec.floatRange(0.0f, 90.0f).optionalFieldOf("radiant_altitude", 45.0f).forGetter(MeteorShower::altitude),
            Codec.floatRange(-360.0f, 360.0f).optionalFieldOf("radiant_azimuth", 0.0f).forGetter(MeteorShower::azimuth),
            ExtraCodecs.STRING_RGB_COLOR.optionalFieldOf("color", 0xDCE8FF).forGetter(MeteorShower::color),
            Codec.floatRange(0.2f, 4.0f).optionalFieldOf("speed", 1.0f).forGetter(MeteorShower::speed)
    ).apply(instance, MeteorShower::new));

    public static final Codec<DataSet<MeteorShower>> SET_CODEC = DataSet.codec(CODEC);

    /** The day of the year this shower peaks (1-based). */
    public int peakDay(int daysPerYear) {
        // With 360 days a year, peak 0.5 falls on day 181. Peak 1.0 rounds to 360 and wraps to day
        // 1, the same as peak 0. max(1, …) keeps floorMod from dividing by zero.
        return Math.floorMod(Math.round(this.peak * daysPerYear), Math.max(1, daysPerYear)) + 1;
    }

    /** Half-width of the activity window in whole days — at least one. */
    public int halfWidthDays(int daysPerYear) {
        // A width of 0 still gives a window of one day on each side.
        return Math.max(1, Math.round(this.width * daysPerYear));
    }

    /**
     * 0-1 weight for an arbitrary year-day: 1 on the peak day, falling toward 0
     * across the window, dormant (0) outside it. The circular distance lets a
     * shower straddle the year's turn.
     */
    public float weightOn(int day, int daysPerYear) {
        // This guard comes before floorMod, which would throw on a zero divisor.
        if (daysPerYear <= 0) return 0.0f;
        int half = halfWidthDays(daysPerYear);
        int apart = Math.floorMod(day - this.peakDay(daysPerYear), daysPerYear);
        // In a 360-day year, with the peak on day 359, day 2 is 3 days away rather than 357.
        int distance = Math.min(apart, daysPerYear - apart);
        if (distance > half) return 0.0f;
        // Quadratic falloff from the peak day.
        float through = 1.0f - (float) distance / (half + 1);
        return Mth.clamp(through * through, 0.0f, 1.0f);
    }

    /** This shower's rate on a year-day — {@link #peakRate} shaped by {@link #weightOn}. */
    public float rateOn(int day, int daysPerYear) {
        return this.peakRate * this.weightOn(day, daysPerYear);
    }
}
