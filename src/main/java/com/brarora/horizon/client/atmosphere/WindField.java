package com.brarora.horizon.client.atmosphere;

import com.brarora.horizon.client.HorizonOverrides;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Wind as a field over the horizontal plane: a heading and a speed drifting with
 * game time, varied by place:
 * <ul>
 *   <li>{@linkplain #direction a heading} turning slowly in time,</li>
 *   <li>{@linkplain #gust(ClientLevel) a whole-sky gust} scaling the speed,</li>
 *   <li>{@linkplain #gust(ClientLevel, double, double) gust fronts} travelling along
 *   the heading,</li>
 *   <li>{@linkplain #turbulence curl noise}, moving along the rotated gradient of a
 *   stream function so the field carries its own eddies.</li>
 * </ul>
 *
 * This draws plausible wind; nothing here measures anything in the world.
 */
public final class WindField {
    // The speed of the air with no storm at all.
    private static final double CALM_SPEED = 0.03;

    // The length of one gust front, and how fast it travels along the heading.
    private static final double GUST_WAVELENGTH = 48.0;
    private static final double GUST_FRONT_SPEED = 9.0;
    // The share of the gust carried by the travelling fronts; the rest is whole-sky.
    private static final double GUST_TRAVELLING_SHARE = 0.65;

    // The size of one eddy cell.
    private static final double EDDY_SIZE = 14.0;

    // The strength of the turbulence against the mean wind.
    private static final double EDDY_SPEED = 0.05;

    // Seconds per noise layer, over which the eddies change.
    private static final double EDDY_EVOLUTION = 6.0;

    private WindField() {}

    /**
     * Horizontal wind direction, turning slowly with game time and passed through
     * {@link HorizonOverrides#wind}.
     */
    public static Vec3 direction(ClientLevel level) {
        // Game ticks become seconds at 20 ticks per second, so everything below runs in seconds of
        // game time.
        final double t = level.getGameTime() / 20.0;
        // The angle is in radians: it drifts one radian every 240 s, a full turn in about 25
        // minutes, plus wobbles of ±0.2 rad (period about 597 s) and ±0.08 rad (about 232 s).
        final double a = t / 240.0 + Math.sin(t / 95.0) * 0.2 + Math.sin(t / 37.0 + 1.3) * 0.08;

        return HorizonOverrides.wind(new Vec3(Math.cos(a), 0.0, Math.sin(a)));
    }

    /**
     * Whole-sky gust factor, for anything with no position of its own.
     */
    public static double gust(ClientLevel level) {
        final double t = level.getGameTime() / 20.0;
        // f stays within ±1.2, so this returns between about 0.82 and 1.18.
        final double f = Math.sin(t * 0.9) * 0.5
                + Math.sin(t * 2.3 + 0.7) * 0.3
                + Math.sin(t * 0.21) * 0.4;

        return 1.0 + f * 0.42 * (1.0 - GUST_TRAVELLING_SHARE);
    }

    /**
     * The gust as a travelling front: bands of stronger-than-mean air moving along
     * the heading, added to the whole-sky gust. Speed only, never direction.
     */
    public static double gust(ClientLevel level, double x, double z) {
        final double t = level.getGameTime() / 20.0;
        final Vec3 heading = direction(level);
        // This is the distance along the heading minus the distance the fronts have travelled.
        // Fronts move 9 blocks a second, so a fixed point meets one every 48 / 9 ≈ 5.3 s.
        final double along = x * heading.x + z * heading.z - t * GUST_FRONT_SPEED;
        final double phase = along / GUST_WAVELENGTH * 2.0 * Math.PI;
        // waves stays within ±0.88 and adds at most ±0.24. Together with the whole-sky part the
        // total stays between about 0.58 and 1.42, always positive, so a gust never turns the wind
        // round.
        final double waves = Math.sin(phase) * 0.62 + Math.sin(phase * 2.37 + 1.1) * 0.26;

        return gust(level) + waves * 0.42 * GUST_TRAVELLING_SHARE;
    }

    /**
     * The air at {@code (x, z)} and {@code heightAbove} the ground there: the mean
     * wind with its gust fronts, plus turbulence.
     */
    public static Vec3 velocity(ClientLevel level, double x, double z, double heightAbove, float stormStrength) {
        // 35% at the ground, rising to full strength eight blocks up.
        final double lift = 0.35 + Math.min(1.0, Math.max(0.0, heightAbove) / 8.0) * 0.65;
        // At storm 0 the speed is the calm 0.03 whatever the gust; at storm 1 with gust 1 it is
        // 0.58.
        final double speed = CALM_SPEED + stormStrength * 0.55 * gust(level, x, z);
        final Vec3 mean = direction(level).scale(speed * lift);

        // The same height factor damps the eddies, so they also weaken near the ground.
        return mean.add(turbulence(level, x, z, stormStrength, lift));
    }

    /**
     * The mean air for when only a height is known: whole-sky gust, no turbulence.
     */
    public static Vec3 velocity(ClientLevel level, double heightAbove, float stormStrength) {
        // This uses the same lift curve as the positional overload; keep the two in step.
        final double lift = 0.35 + Math.min(1.0, Math.max(0.0, heightAbove) / 8.0) * 0.65;
        final double speed = CALM_SPEED + stormStrength * 0.55 * gust(level);

        return direction(level).scale(speed * lift);
    }

    /**
     * Curl noise: transport along the rotated gradient of a value-noise stream
     * function, so the field swirls rather than converging. The noise drifts along
     * the heading, so the eddies pass rather than standing still.
     */
    public static Vec3 turbulence(ClientLevel level, double x, double z, float stormStrength, double heightFactor) {
        final double t = level.getGameTime() / 20.0;
        final Vec3 heading = direction(level);
        // Eddies drift at half the front speed, 4.5 blocks a second, so the gust fronts overtake
        // them.
        final double drift = t * GUST_FRONT_SPEED * 0.5;
        // u and v are measured in eddy cells of 14 blocks.
        final double u = (x - heading.x * drift) / EDDY_SIZE;
        final double v = (z - heading.z * drift) / EDDY_SIZE;
        // Six seconds per layer, blended between layers so the eddies turn rather
        // than jump.
        final double layer = t / EDDY_EVOLUTION;
        final int k = (int) Math.floor(layer);
        // smoothstep has zero slope at both ends of a layer, so there is no jolt when k steps.
        final double f = smoothstep(layer - k);
        final double[] g0 = gradient(u, v, k);
        final double[] g1 = gradient(u, v, k + 1);
        // The blend weight is the same everywhere, so this is the gradient of the blended stream
        // function. The result stays divergence-free: eddies swirl without gathering particles
        // into clumps.
        final double gUx = g0[0] + (g1[0] - g0[0]) * f;
        final double gUz = g0[1] + (g1[1] - g0[1]) * f;
        // Weaker in calm weather and near the ground.
        final double scale = EDDY_SPEED * (0.25 + 0.75 * stormStrength) * heightFactor;

        // (dψ/dz, -dψ/dx): a rotation of the gradient, which is what curl is.
        return new Vec3(gUz * scale, 0.0, -gUx * scale);
    }

    /** The gradient of the value-noise stream function at {@code (u, v)} in one layer. */
    private static double[] gradient(double u, double v, int layer) {
        // floor rather than a cast, so negative coordinates fall into the cell below instead of
        // rounding towards zero: u = -0.5 lands in cell -1.
        final int x0 = (int) Math.floor(u);
        final int z0 = (int) Math.floor(v);
        final double fx = u - x0;
        final double fz = v - z0;
        final double n00 = hashToUnit(x0, z0, layer);
        final double n10 = hashToUnit(x0 + 1, z0, layer);
        final double n01 = hashToUnit(x0, z0 + 1, layer);
        final double n11 = hashToUnit(x0 + 1, z0 + 1, layer);
        final double sx = smoothstep(fx);
        final double sz = smoothstep(fz);
        // Derivative of smoothstep.
        final double dx = 6.0 * fx * (1.0 - fx);
        final double dz = 6.0 * fz * (1.0 - fz);
        // Bilinear interpolation with smoothstep weights; dpdx and dpdz are the derivatives with
        // respect to the weights sx and sz.
        final double ddx = n10 - n00;
        final double ddx2 = n11 - n01;
        final double r0 = n00 + ddx * sx;
        final double r1 = n01 + ddx2 * sx;
        final double dpdx = ddx + (ddx2 - ddx) * sz;
        final double dpdz = r1 - r0;

        // By the chain rule these are multiplied by the smoothstep slopes, which are 0 at lattice
        // points and 1.5 at cell centres, so the gradient is continuous across cells.
        return new double[]{ dpdx * dx, dpdz * dz };
    }

    /** A stateless lattice value in [-1, 1), so nothing needs to be stored. */
    private static double hashToUnit(int x, int z, int layer) {
        // int multiplication wraps as part of the mixing, and the same inputs always give the same
        // value.
        int n = x * 668265261 ^ z * 374761393 ^ layer * -1640531535;
        n ^= n >>> 15;
        n *= 739982445;
        n ^= n >>> 12;
        n *= 695872825;
        n ^= n >>> 15;

        // The arithmetic shift keeps the sign and leaves 24 bits, from -2^23 to 2^23 - 1, so
        // dividing by 2^23 gives [-1, 1).
        return (n >> 8) / (double) (1 << 23);
    }

    /**
     * This is 3t² - 2t³: it is 0 at 0, 1 at 1 and flat at both ends. Its derivative 6t(1 - t) is
     * written out in gradient and must match.
     */
    private static double smoothstep(double t) {
        return t * t * (3.0 - 2.0 * t);
    }
}
