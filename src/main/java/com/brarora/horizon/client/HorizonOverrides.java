package com.brarora.horizon.client;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Client-side overrides that pin the aurora strength and the wind direction. */
public final class HorizonOverrides {
    /** Aurora strength, held between 0 and 1, or null to play the state as it stands. */
    private static volatile @Nullable Float aurora;

    /** Wind angle in radians, or null to let it veer. */
    private static volatile @Nullable Double windAngle;

    /**
     * Both fields are volatile, and null means nothing is held.
     */
    private HorizonOverrides() {
    }

    // -- aurora --------------------------------------------------------------

    public static void setAurora(@Nullable Float strength) {
        // Out-of-range input is stored clamped, so 1.5 is held as 1.0.
        aurora = strength == null ? null : Mth.clamp(strength, 0.0f, 1.0f);
    }

    public static boolean auroraHeld() {
        return aurora != null;
    }

    public static float aurora(float fromAttributes) {
        // A single read into a local, so a clear() between the check and the unboxing cannot yield
        // null.
        Float held = aurora;
        return held == null ? fromAttributes : held.floatValue();
    }

    // -- wind ----------------------------------------------------------------

    /** Angle in degrees: 0 is east, increasing towards south. Null releases the wind. */
    public static void setWindAngle(@Nullable Double degrees) {
        // Stored in radians so wind() does no conversion on each call.
        windAngle = degrees == null ? null : Math.toRadians(degrees);
    }

    public static boolean windHeld() {
        return windAngle != null;
    }

    public static double windDegrees() {
        Double held = windAngle;
        // -1 means nothing is held, but a held -1 degrees returns the same value, so check
        // windHeld() first.
        return held == null ? -1.0 : Math.toDegrees(held);
    }

    /** The pinned wind as a horizontal unit vector, or the veering vector when none is held. */
    public static Vec3 wind(Vec3 veering) {
        Double held = windAngle;
        if (held == null) {
            return veering;
        }
        // y stays 0 and cos/sin give unit length. For example, 90 degrees yields (0, 0, 1).
        return new Vec3(Math.cos(held), 0.0, Math.sin(held));
    }

    /**
     * Releases both at once, back to the attribute strength and the veering wind.
     */
    public static void clear() {
        aurora = null;
        windAngle = null;
    }
}
