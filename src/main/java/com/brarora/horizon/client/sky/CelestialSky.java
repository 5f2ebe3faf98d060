package com.brarora.horizon.client.sky;

import com.brarora.horizon.client.HorizonClientConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Client settings for the celestial bodies: axis tilt and sun and moon size.
 */
public final class CelestialSky {
    private CelestialSky() {
    }

    /** The configured axis tilt, in radians. */
    public static float axisTilt() {
        // Degrees in the config, radians for the caller.
        return (float) setting(HorizonClientConfig.CELESTIAL_TILT, 0.0)
                * (float) (Math.PI / 180.0);
    }

    /**
     * Multiplier on the sun's size, and 1.0 while the config is unloaded.
     */
    public static float sunScale() {
        return (float) setting(HorizonClientConfig.SUN_SIZE, 1.0);
    }

    /**
     * Multiplier on the moon's size, and 1.0 while the config is unloaded.
     */
    public static float moonScale() {
        return (float) setting(HorizonClientConfig.MOON_SIZE, 1.0);
    }

    /**
     * The frame a body at {@code angle} radians is drawn in, with the body at +Y: the view, the
     * axis tilt, vanilla's quarter turn about Y, then the body's turn about X. This is the tilt
     * SkyRendererMixin puts before vanilla's sun and moon.
     */
    public static Matrix4f pose(final Matrix4f out, final Matrix4fc modelView, final float angle) {
        return out.set(modelView)
                .rotateX(axisTilt())
                .rotateY((float) (-Math.PI / 2.0))
                .rotateX(angle);
    }

    /** The star field's frame: the stars lean with the sun and moon, so it is {@link #pose}. */
    public static Matrix4f starPose(final Matrix4f out, final Matrix4fc modelView, final float starAngle) {
        return pose(out, modelView, starAngle);
    }

    /** The world-space unit direction of a body at {@code angle} radians; y is its height. */
    public static Vector3f direction(final float angle, final Vector3f out) {
        // The rotations of pose, applied to +Y innermost first.
        return out.set(0.0F, 1.0F, 0.0F)
                .rotateX(angle)
                .rotateY((float) (-Math.PI / 2.0))
                .rotateX(axisTilt());
    }

    /**
     * Only IllegalStateException falls back; any other failure propagates.
     */
    private static double setting(final ModConfigSpec.DoubleValue value, final double fallback) {
        try {
            return value.getAsDouble();
        } catch (final IllegalStateException notLoadedYet) {
            // The config may not be loaded yet during startup; use the default.
            return fallback;
        }
    }
}
