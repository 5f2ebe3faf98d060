package com.brarora.horizon.client.render;

/**
 * Pure-math single-scattering atmosphere model for the sky's horizon ring.
 * Kept engine-free so the maths is unit-testable.
 */
public final class AtmosphericScattering {

    /** Per-channel (red, green, blue) extinction coefficients; blue is scattered out fastest. */
    private static final float[] EXTINCTION = {0.018f, 0.045f, 0.11f};

    private AtmosphericScattering() {
    }

    /**
     * Relative optical air mass toward the sun (~1 at zenith, large at the horizon); drives sunset reddening.
     * Uses Kasten-Young's curve so the value stays finite at the horizon.
     */
    public static float airMass(final float cosZenith) {
        // A sun below the horizon is clamped to a zero cosine, so the air mass stops at its
        // horizon value of about 38 instead of going negative or blowing up.
        final float cz = Math.max(cosZenith, 0.0f);
        // The sun's elevation in degrees. The min keeps asin from returning NaN if a cosine rounds
        // slightly above 1.
        final double deg = Math.toDegrees(Math.asin(Math.min(cz, 1.0f)));
        return (float) (1.0 / (cz + 0.50572 * Math.pow(deg + 6.07995, -1.6364)));
    }

    /**
     * Direct sunlight colour at this sun elevation (cosine), written to {@code out}: Beer-Lambert transmittance
     * through the air mass, ramped to zero once the sun is fully past the horizon; it reddens as the
     * air mass grows at low sun.
     */
    public static void sunColour(final float cosZenith, final float[] out) {
        final float m = airMass(cosZenith);
        // Sunlight only exists while the sun is above the horizon edge; ease it to zero as it dips under.
        final float dayGate = smoothstep(-0.12f, 0.02f, cosZenith);
        for (int c = 0; c < 3; c++) {
            // Subtracting 1 gives full transmittance at the zenith, where m is 1. At the horizon
            // (m ≈ 38), red keeps exp(-0.018 × 37) ≈ 0.51 but blue only ≈ 0.017. {@code out} needs
            // at least three elements.
            out[c] = (float) Math.exp(-EXTINCTION[c] * (m - 1.0f)) * dayGate;
        }
    }

    /**
     * Strength of crepuscular light rays, keyed to the moon's brightness: rays ramp up smoothly with a
     * brighter moon and fade out toward the new moon.
     */
    public static float lunarRays(final float moonBrightness) {
        // Smoothly scaled rather than switched on at a threshold.
        final float m = Math.clamp(moonBrightness, 0.0f, 1.0f);
        // Zero below a brightness of 0.15, rising to its 0.90 peak at 0.85 and above.
        return 0.90f * smoothstep(0.15f, 0.85f, m);
    }

    /**
     * Moon light colour: a cool blue tint scaled by the moon's brightness, with a faint floor when the
     * brightness is zero.
     */
    public static void moonColour(final float brightness, final float[] out) {
        // Brightness 0 gives 0.12 and brightness 1 gives 0.38, before the per-channel tint.
        final float scaled = 0.12f + 0.26f * Math.clamp(brightness, 0.0f, 1.0f);
        out[0] = 0.62f * scaled;
        out[1] = 0.72f * scaled;
        out[2] = 0.95f * scaled;
    }

    /**
     * Henyey-Greenstein phase function for single scattering along {@code cosTheta}; a positive {@code g}
     * scatters mostly forward, giving the glow around the sun.
     */
    public static double henyeyGreenstein(final double cosTheta, final double g) {
        final double g2 = g * g;
        // The 1e-4 floor keeps the denominator off zero when g is 1 and cosTheta is 1.
        return (1.0 - g2) / (4.0 * Math.PI * Math.pow(Math.max(1.0 + g2 - 2.0 * g * cosTheta, 1.0e-4), 1.5));
    }

    /**
     * Exponential height-fog density integrated along a view ray of length {@code distance}.
     * {@code density} is the density at the fog base {@code baseY}, {@code heightFalloff} the
     * exponential decay with elevation above it; the closed form (1-e^-a)/a falls back to its series
     * near a zero slope.
     */
    public static double hazeDepth(final double density, final double heightFalloff, final double baseY,
                                   final double cameraY, final double pixelDirY, final double distance) {
        // The exponent is clamped to [-24, 1.6]. High above the base it cannot underflow, and
        // below the base the density is at most e^1.6 ≈ 4.95 times {@code density}.
        final double h0 = density * Math.exp(Math.clamp(-(cameraY - baseY) * heightFalloff, -24.0, 1.6));
        final double a = heightFalloff * pixelDirY * distance;
        // Near a = 0 the closed form becomes 0/0, so the first-order series 1 - a/2 is used
        // instead.
        final double inv = Math.abs(a) > 1.0e-4 ? (1.0 - Math.exp(-a)) / a : 1.0 - 0.5 * a;
        return h0 * distance * Math.max(inv, 0.0);
    }

    static float smoothstep(final float edge0, final float edge1, final float x) {
        // Callers must pass distinct edges, or this divides by zero.
        final float t = Math.clamp((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

}
