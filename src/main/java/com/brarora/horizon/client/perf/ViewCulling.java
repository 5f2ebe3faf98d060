package com.brarora.horizon.client.perf;

import com.brarora.horizon.client.HorizonClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A view-cone test for particle sources. Sources in view or close by are
 * always admitted; off-screen ones are kept only with the configured
 * probability. At 100% the test is off at no cost.
 */
public final class ViewCulling {

    /** Closer than this (6 blocks), always admitted. */
    private static final double NEAR_SQ = 36.0;
    /** Widens the cone so a source neither pops nor flickers at its edge. */
    private static final double MARGIN_DEGREES = 25.0;


    private static double eyeX;
    private static double eyeY;
    private static double eyeZ;
    private static double lookX;
    private static double lookY;
    private static double lookZ = 1.0;
    /** The margined half angle's cosine; at -1 the test never rejects. */
    private static double cosLimit = -1.0;
    /** The fraction of off-screen sources kept. */
    private static float keep = 1f;

    private ViewCulling() {}

    /** Once per frame, before any particle is built. */
    public static void prepare(Minecraft minecraft, Entity camera) {
        // Read every frame. At 1 or above, every source is admitted and the cone is skipped.
        keep = (float) HorizonClientConfig.OFFSCREEN_PARTICLES.getAsDouble();
        if (keep >= 1f) {
            cosLimit = -1.0;
            return;
        }
        Vec3 eye = camera.getEyePosition();
        Vec3 look = camera.getViewVector(1f);
        eyeX = eye.x;
        eyeY = eye.y;
        eyeZ = eye.z;
        // A mirrored (front-facing third-person) camera looks back along the
        // entity's view vector.
        double sign = minecraft.options.getCameraType().isMirrored() ? -1.0 : 1.0;
        lookX = look.x * sign;
        lookY = look.y * sign;
        lookZ = look.z * sign;
        // The FOV option is the vertical angle in degrees, and half of it is taken.
        double halfVertical = Math.toRadians(((Number) minecraft.options.fov().get()).intValue()) * 0.5;
        // Aspect is floored at 1, so a portrait window keeps the vertical angle. A height floored
        // at 1 avoids dividing by zero.
        double aspect = Math.max(1.0, (double) minecraft.getWindow().getWidth() / Math.max(1, minecraft.getWindow().getHeight()));
        // Turns the vertical half angle into a horizontal one, then adds the margin. Example: FOV
        // 70 at 16:9: tan 35° × 1.778 ≈ 1.245, atan ≈ 51.2°, plus 25 ≈ 76.2°, cosine ≈ 0.239.
        double half = Math.atan(Math.tan(halfVertical) * aspect) + Math.toRadians(MARGIN_DEGREES);
        // At a half angle of 180° or more, the cone covers everything.
        cosLimit = half >= Math.PI ? -1.0 : Math.cos(half);
    }

    /**
     * Whether a source is admitted this roll: in view, close by, or lucky
     * within the kept fraction.
     */
    public static boolean admit(double x, double y, double z, RandomSource random) {
        if (cosLimit <= -1.0) return true;
        double dx = x - eyeX;
        double dy = y - eyeY;
        double dz = z - eyeZ;
        double distanceSq = dx * dx + dy * dy + dz * dz;
        // The near check runs first, so close sources skip the cone test and the roll.
        if (distanceSq < NEAR_SQ) return true;
        double dot = dx * lookX + dy * lookY + dz * lookZ;
        if (inCone(dot, distanceSq)) return true;
        // A fresh roll on each call, so the same off-screen source may be admitted once and
        // refused the next time.
        return random.nextFloat() < keep;
    }

    private static boolean inCone(double dot, double distanceSq) {
        // Tests dot >= cosLimit * |d| by comparing squares, avoiding a square
        // root. cosLimit below zero flips the comparison: at half angles past
        // 90 degrees the cone is over half a sphere and can only reject from behind.
        double limitSq = cosLimit * cosLimit * distanceSq;
        if (cosLimit >= 0.0) {
            return dot >= 0.0 && dot * dot >= limitSq;
        }
        // Sources in front always pass. Those behind pass only within the cone's reach past 90°,
        // where |dot| ≤ |cosLimit|·|d|.
        return dot >= 0.0 || dot * dot <= limitSq;
    }
}
