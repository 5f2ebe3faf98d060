package com.brarora.horizon.client.atmosphere;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.Mth;

/**
 * Where the particle budget goes, and why a spawn did not.
 *
 * <ul>
 *   <li>{@link #claim} spends from a fixed per-tick budget. A rejected attempt
 *       does not return it.</li>
 *   <li>A group that produced nothing recently falls to two probes a tick.</li>
 * </ul>
 *
 * <p>Exclusion radius is given per claim, so each group can set its own.
 */
public final class SpawnEconomy {
    /** Why a spawn was not made, for the debug overlay. */
    public enum Outcome {
        SPAWNED, BUDGET, CAPPED, CROWDED, SHELTERED, NO_GROUND, WRONG_PLACE;

        public static final int COUNT = values().length;
    }

    /** A cold group still gets this many probes a tick, or nothing could break the silence. */
    private static final int COLD_PROBES = 2;

    /** Spawn positions remembered per group for the exclusion check. */
    private static final int MEMORY = 24;

    /** How many resets a group stays warm after its last spawn. */
    private static final int WARM_TICKS = 40;

    private static final class Group {
        int remaining = Integer.MIN_VALUE;
        int warm;
        int cursor;
        final double[] recent = new double[MEMORY * 3];
        final int[] tally = new int[Outcome.COUNT];
        /** The previous tick's tally, kept for the overlay so it is not reading a live number. */
        final int[] reported = new int[Outcome.COUNT];

        Group() {
            Arrays.fill(recent, Double.NaN);
        }
    }

    private final Map<String, Group> groups = new HashMap<>();

    /** Starts a tick: budgets refill from the definition, not from last tick's rejections. */
    public void reset() {
        for (Group group : groups.values()) {
            group.warm = Math.max(0, group.warm - 1);
            System.arraycopy(group.tally, 0, group.reported, 0, Outcome.COUNT);
            Arrays.fill(group.tally, 0);
            group.remaining = Integer.MIN_VALUE; // filled lazily: the definition is known at spawn time
        }
    }

    /**
     * How many probes a group gets this tick.
     *
     * @param wanted what the emitter rolled wants to make
     */
    public int probes(String group, int wanted) {
        if (wanted > COLD_PROBES && group(group).warm <= 0) {
            return COLD_PROBES;
        }
        return wanted;
    }

    /**
     * Takes a particle from the group's budget.
     *
     * @return whether the spawn may proceed
     */
    public boolean claim(String name, int perTick, int cap, float exclusion,
                         float density, double x, double y, double z) {
        Group group = group(name);
        if (group.remaining == Integer.MIN_VALUE) {
            group.remaining = Math.round(perTick * Mth.clamp(density, 0.0F, 3.0F));
        }
        if (group.remaining <= 0) {
            group.tally[Outcome.BUDGET.ordinal()]++;
            return false;
        }
        if (ParticleCensus.live(name) >= cap) {
            group.tally[Outcome.CAPPED.ordinal()]++;
            return false;
        }
        if (exclusion > 0.0F && crowded(group, x, y, z, exclusion * exclusion)) {
            group.tally[Outcome.CROWDED.ordinal()]++;
            return false;
        }
        group.remaining--;
        remember(group, x, y, z);
        group.tally[Outcome.SPAWNED.ordinal()]++;
        group.warm = WARM_TICKS;
        return true;
    }

    /** Counts a rejection that happened before a spawn was ever claimed. */
    public void rejected(String group, Outcome outcome) {
        group(group).tally[outcome.ordinal()]++;
    }

    /** What the group did last tick, for the debug overlay. */
    public int[] counts(String group) {
        return group(group).reported;
    }

    /** Whether the group spawned something recently enough to get its full probes. */
    public boolean isWarm(String group) {
        return group(group).warm > 0;
    }

    /** Every group the overlay should show, whether or not it produced anything. */
    public Set<String> groups() {
        return groups.keySet();
    }

    /** Forgets every group. */
    public void clear() {
        groups.clear();
    }

    private Group group(String name) {
        return groups.computeIfAbsent(name, ignored -> new Group());
    }

    private static boolean crowded(Group group, double x, double y, double z, float radiusSq) {
        double[] points = group.recent;
        for (int i = 0; i < points.length; i += 3) {
            if (Double.isNaN(points[i])) {
                continue;
            }
            double dx = points[i] - x;
            double dy = points[i + 1] - y;
            double dz = points[i + 2] - z;
            if (dx * dx + dy * dy + dz * dz < radiusSq) {
                return true;
            }
        }
        return false;
    }

    private static void remember(Group group, double x, double y, double z) {
        group.recent[group.cursor] = x;
        group.recent[group.cursor + 1] = y;
        group.recent[group.cursor + 2] = z;
        group.cursor = (group.cursor + 3) % group.recent.length;
    }
}
