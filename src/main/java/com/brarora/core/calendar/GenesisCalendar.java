package com.brarora.core.calendar;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The shape of a Genesis year: how many game ticks make a day, how a day splits into hours,
 * minutes and seconds, and how days group into months and years. Every count is at least 1.
 */
public record GenesisCalendar(int ticksPerDay, int secondsPerMinute, int minutesPerHour, int hoursPerDay,
                              int daysPerMonth, int monthsPerYear) {

    /** A vanilla-length day on a 24-hour clock, twelve months of thirty days. */
    public static final GenesisCalendar DEFAULT = new GenesisCalendar(24000, 60, 60, 24, 30, 12);

    public static final Codec<GenesisCalendar> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("ticks_per_day").forGetter(GenesisCalendar::ticksPerDay),
            Codec.INT.fieldOf("seconds_per_minute").forGetter(GenesisCalendar::secondsPerMinute),
            Codec.INT.fieldOf("minutes_per_hour").forGetter(GenesisCalendar::minutesPerHour),
            Codec.INT.fieldOf("hours_per_day").forGetter(GenesisCalendar::hoursPerDay),
            Codec.INT.fieldOf("days_per_month").forGetter(GenesisCalendar::daysPerMonth),
            Codec.INT.fieldOf("months_per_year").forGetter(GenesisCalendar::monthsPerYear))
            .apply(instance, GenesisCalendar::new));

    public GenesisCalendar {
        ticksPerDay = Math.max(1, ticksPerDay);
        secondsPerMinute = Math.max(1, secondsPerMinute);
        minutesPerHour = Math.max(1, minutesPerHour);
        hoursPerDay = Math.max(1, hoursPerDay);
        daysPerMonth = Math.max(1, daysPerMonth);
        monthsPerYear = Math.max(1, monthsPerYear);
    }

    public int daysPerYear() {
        return daysPerMonth * monthsPerYear;
    }

    public long ticksPerYear() {
        return (long) daysPerYear() * ticksPerDay;
    }

    /** Seconds on this calendar's clock in one day. */
    public long secondsPerDay() {
        return (long) hoursPerDay * minutesPerHour * secondsPerMinute;
    }
}
