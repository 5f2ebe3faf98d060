package net.minecraft.util;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** Stand-in for Minecraft's ByIdMap: id -> value lookups for enums. */
public final class ByIdMap {
    private ByIdMap() {
    }

    public enum OutOfBoundsStrategy {
        CLAMP
    }

    /** The ids must run 0..n-1; an id outside them is clamped into range. */
    @SuppressWarnings("unchecked")
    public static <T> IntFunction<T> continuous(ToIntFunction<T> ids, T[] values, OutOfBoundsStrategy strategy) {
        Object[] byId = new Object[values.length];
        for (T value : values) byId[ids.applyAsInt(value)] = value;
        return id -> (T) byId[Math.clamp(id, 0, byId.length - 1)];
    }
}
