package com.brarora.horizon.client.render;

import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.client.compat.ShaderPacks;

import java.util.EnumSet;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The contract every custom render in Horizon honours when something else is rendering.
 *
 * <p>Two checks, one answer. An active shader pack turns all of our overlays off, and each
 * feature that touches GPU state has a failure latch so a render that throws is disabled
 * for the rest of the session.
 *
 * <p>The shader-pack answer is cached and only asked again after {@link #RECHECK_NANOS}.
 */
public final class RenderCompat {

    /** Everything Horizon can do to the frame, for the purpose of knowing which of it failed. */
    public enum Feature {
        POST,
        LIGHTING,
        CLOUDS,
        SKY,
        TRAILS
    }

    /** How long a shader-pack answer is trusted before it is asked again. */
    private static final long RECHECK_NANOS = 2_000_000_000L;

    private static final Set<Feature> FAILED = EnumSet.noneOf(Feature.class);

    /**
     * Long.MIN_VALUE marks "never asked" and forces the first call to query. It cannot go through
     * the subtraction below, because now minus Long.MIN_VALUE overflows to a negative number and
     * would never pass the interval test.
     */
    private static long checkedAt = Long.MIN_VALUE;
    private static boolean packActive;

    private RenderCompat() {}

    /** Whether a shader pack is in use, rechecked at most once every two seconds. */
    public static boolean shaderPackActive() {
        long now = System.nanoTime();
        // Comparing the difference of two nanoTime readings, not the raw values, keeps the
        // two-second test correct even when the counter wraps.
        if (checkedAt == Long.MIN_VALUE || now - checkedAt > RECHECK_NANOS) {
            checkedAt = now;
            packActive = ShaderPacks.inUse();
        }

        return packActive;
    }

    /** True if the feature may draw this frame. */
    public static boolean allowed(Feature feature) {
        // The failure latch is checked first, so a feature that has failed never triggers a
        // shader-pack recheck.
        return !FAILED.contains(feature) && !shaderPackActive();
    }

    /** Whether a feature's pipeline already threw, so callers can stop trying. */
    public static boolean failed(Feature feature) {
        return FAILED.contains(feature);
    }

    /**
     * Records a render failure and turns the feature off for the session.
     *
     * <p>The failure is logged once, the first time the feature fails.
     */
    public static void fail(Feature feature, Throwable failure) {
        // Set.add returns false when the feature is already present, so repeated failures log
        // nothing. No code here removes an entry, so the latch lasts until restart.
        if (FAILED.add(feature)) {
            GenesisHorizon.LOGGER.error("Genesis {} rendering failed and is off until restart", feature, failure);
        }
    }

    /**
     * Config reads from the render thread can race the config loader on the very first
     * frames. A value we have not managed to read yet is one we treat as off.
     */
    public static boolean on(ModConfigSpec.BooleanValue value) {
        try {
            return value.getAsBoolean();
        } catch (IllegalStateException notLoadedYet) {
            return false;
        }
    }

    /**
     * Like `on`, an unreadable value yields the caller's fallback, not an exception.
     */
    public static float value(ModConfigSpec.DoubleValue value, float fallback) {
        try {
            return (float) value.getAsDouble();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }

    /**
     * Like `on`, an unreadable value yields the caller's fallback, not an exception.
     */
    public static int value(ModConfigSpec.IntValue value, int fallback) {
        try {
            return value.getAsInt();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }
}
