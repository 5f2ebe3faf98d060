package com.brarora.horizon.client.weather;

import com.brarora.horizon.weather.Rainbow;

/**
 * The client's copy of the current rainbow's start and end ticks.
 *
 * <p>{@link #clear()} sets both to {@code 0}.
 */
public final class ClientRainbow {

    /**
     * Each field is volatile on its own, and nothing makes the pair change together.
     */
    private static volatile long start;
    private static volatile long end;

    private ClientRainbow() {}

    public static void set(long rainbowStart, long rainbowEnd) {
        start = rainbowStart;
        end = rainbowEnd;
    }

    public static void clear() {
        start = 0L;
        end = 0L;
    }

    /** The rainbow's strength at the given epoch tick. */
    public static float strength(double epochTime) {
        return Rainbow.strength(epochTime, start, end);
    }
}
