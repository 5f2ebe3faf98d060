package com.brarora.core.time;

import com.brarora.core.calendar.GenesisCalendar;

/**
 * One instant on the Genesis clock: a tick count read through a calendar. Tick 0 is midnight at
 * the start of day 1, month 1, year 1; years, months and days count from 1, the day of the year
 * from 0.
 */
public record GenesisTime(GenesisCalendar calendar, long totalTicks) {

    public static GenesisTime of(GenesisCalendar calendar, long ticks) {
        return new GenesisTime(calendar, ticks);
    }

    public long totalDays() {
        return Math.floorDiv(totalTicks, calendar.ticksPerDay());
    }

    /** How far through the day, 0 at midnight, 0.5 at noon. */
    public double dayProgress() {
        return Math.floorMod(totalTicks, calendar.ticksPerDay()) / (double) calendar.ticksPerDay();
    }

    public int dayOfYear() {
        return Math.floorMod(totalDays(), calendar.daysPerYear());
    }

    public double yearProgress() {
        return (dayOfYear() + dayProgress()) / calendar.daysPerYear();
    }

    public int year() {
        return (int) Math.floorDiv(totalDays(), calendar.daysPerYear()) + 1;
    }

    public int month() {
        return dayOfYear() / calendar.daysPerMonth() + 1;
    }

    public int day() {
        return dayOfYear() % calendar.daysPerMonth() + 1;
    }

    public int hour() {
        return (int) (secondOfDay() / ((long) calendar.minutesPerHour() * calendar.secondsPerMinute()));
    }

    public int minute() {
        return (int) (secondOfDay() / calendar.secondsPerMinute() % calendar.minutesPerHour());
    }

    private int second() {
        return (int) (secondOfDay() % calendar.secondsPerMinute());
    }

    public GenesisDateTime dateTime() {
        return new GenesisDateTime(year(), month(), day(), hour(), minute(), second());
    }

    private long secondOfDay() {
        return Math.floorMod(totalTicks, calendar.ticksPerDay()) * calendar.secondsPerDay() / calendar.ticksPerDay();
    }
}
