package com.brarora.core.perf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Light timers for Genesis work. Each timer adds up its time within a tick; {@link #roll}
 * closes the tick for a scope. A reading covers the ticks a timer ran in, over the current
 * window of up to {@value #WINDOW} of them, or the last full window when the current is empty.
 */
public final class GenesisProfiler {
    /** Ticks per reading window. */
    private static final int WINDOW = 100;
    private static final List<Timer> TIMERS = new CopyOnWriteArrayList<>();

    public enum Scope { CLIENT, SERVER }

    /** A timer's figures: ticks it ran in, and its mean and worst time per tick. */
    public record Reading(String name, int ticks, double meanMicros, double worstMicros) {}

    /** One named timer. */
    public static final class Timer {
        private final String name;
        private final Scope scope;
        private long pendingNanos;
        private int ticks;
        private double sumMicros;
        private double worstMicros;
        private Reading last;

        private Timer(String name, Scope scope) {
            this.name = name;
            this.scope = scope;
            this.last = new Reading(name, 0, 0.0, 0.0);
        }

        private synchronized void roll() {
            if (pendingNanos > 0) {
                double micros = pendingNanos / 1000.0;
                pendingNanos = 0;
                ticks++;
                sumMicros += micros;
                worstMicros = Math.max(worstMicros, micros);
            }
            if (ticks >= WINDOW) {
                last = reading();
                ticks = 0;
                sumMicros = 0.0;
                worstMicros = 0.0;
            }
        }

        private synchronized Reading reading() {
            return ticks == 0 ? last : new Reading(name, ticks, sumMicros / ticks, worstMicros);
        }
    }

    private GenesisProfiler() {}

    public static Timer timer(String name, Scope scope) {
        Timer timer = new Timer(name, scope);
        TIMERS.add(timer);
        return timer;
    }

    public static long start() {
        return System.nanoTime();
    }

    public static void stop(Timer timer, long started) {
        long elapsed = System.nanoTime() - started;
        synchronized (timer) {
            timer.pendingNanos += elapsed;
        }
    }

    /** Closes the current tick for every timer of {@code scope}. */
    public static void roll(Scope scope) {
        for (Timer timer : TIMERS) {
            if (timer.scope == scope) timer.roll();
        }
    }

    public static List<Reading> readings(Scope scope) {
        List<Reading> out = new ArrayList<>();
        for (Timer timer : TIMERS) {
            if (timer.scope == scope) out.add(timer.reading());
        }
        return out;
    }

    /** The summed mean time per tick of every timer in {@code scope}. */
    public static double totalMicros(Scope scope) {
        double total = 0.0;
        for (Reading reading : readings(scope)) {
            total += reading.meanMicros();
        }
        return total;
    }
}
