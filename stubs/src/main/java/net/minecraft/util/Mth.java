package net.minecraft.util;

/** Stand-in for Minecraft's Mth: only what genesis_horizon and its core call. */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2F;
    public static final float TWO_PI = PI * 2F;
    public static final float DEG_TO_RAD = PI / 180F;

    private Mth() {
    }

    /**
     * Exact, as is cos below, whereas the game reads both from a 65536-entry sine table, so
     * results can differ slightly.
     */
    public static float sin(double value) {
        return (float) Math.sin(value);
    }

    public static float cos(double value) {
        return (float) Math.cos(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float invSqrt(float value) {
        return 1F / (float) Math.sqrt(value);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float frac(float value) {
        return value - (float) Math.floor(value);
    }

    public static float length(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float lengthSquared(float x, float y, float z) {
        return x * x + y * y + z * z;
    }

    public static int murmurHash3Mixer(int value) {
        value ^= value >>> 16;
        value *= 0x85EBCA6B;
        value ^= value >>> 13;
        value *= 0xC2B2AE35;
        return value ^ value >>> 16;
    }
}
