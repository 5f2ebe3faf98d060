package com.brarora.core.time;

import java.util.Locale;

/** A {@link GenesisTime} broken into its date and clock fields, with plain text forms. */
public record GenesisDateTime(int year, int month, int day, int hour, int minute, int second) {

    /** For example {@code 06:30}. */
    public String formatClock() {
        return String.format(Locale.ROOT, "%02d:%02d", hour, minute);
    }

    /** For example {@code 06:30:15}. */
    public String formatClockWithSeconds() {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", hour, minute, second);
    }

    /** Year, month and day, for example {@code 3-04-17}. */
    public String formatDate() {
        return String.format(Locale.ROOT, "%d-%02d-%02d", year, month, day);
    }
}
