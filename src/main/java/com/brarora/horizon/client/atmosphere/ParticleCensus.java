/*
 * Keeps a live count of AtmosphereParticle instances for each group string. The particle
 * constructor calls born, and remove calls died once per particle. Counters are created lazily,
 * and live reports zero for a group never seen.
 */
package com.brarora.horizon.client.atmosphere;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Live {@link AtmosphereParticle} counts per group.
 */
public final class ParticleCensus {

    private static final Map<String, AtomicInteger> COUNTS = new ConcurrentHashMap<>();

    private ParticleCensus() {
    }

    private static AtomicInteger counter(String group) {
        // computeIfAbsent yields a single shared counter per group, even when first calls race.
        return COUNTS.computeIfAbsent(group, key -> new AtomicInteger());
    }

    static void born(String group) {
        counter(group).incrementAndGet();
    }

    static void died(String group) {
        counter(group).decrementAndGet();
    }

    /** Particles of {@code group} currently alive. */
    public static int live(String group) {
        AtomicInteger counter = COUNTS.get(group);
        return counter == null ? 0 : counter.get();
    }

    /**
     * Returns the backing map itself, not a snapshot, so callers see later count changes.
     */
    public static Map<String, AtomicInteger> all() {
        return COUNTS;
    }

    /** Sets every group's count back to zero. */
    public static void reset() {
        // Zeroes the counters but keeps every group entry in the map.
        COUNTS.values().forEach(count -> count.set(0));
    }
}
