package net.minecraft.util;

/** Stand-in for Minecraft's ARGB: packed 0xAARRGGBB colour helpers genesis_horizon calls. */
public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int color) {
        return color >>> 24;
    }

    public static int red(int color) {
        return color >> 16 & 0xFF;
    }

    public static int green(int color) {
        return color >> 8 & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    public static int color(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }

    public static int opaque(int color) {
        return color | 0xFF000000;
    }

    public static int white(float alpha) {
        return as8(alpha) << 24 | 0xFFFFFF;
    }

    public static float alphaFloat(int color) {
        return alpha(color) / 255F;
    }

    public static float redFloat(int color) {
        return red(color) / 255F;
    }

    public static float greenFloat(int color) {
        return green(color) / 255F;
    }

    public static float blueFloat(int color) {
        return blue(color) / 255F;
    }

    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return color(as8(alpha), as8(red), as8(green), as8(blue));
    }

    /** Interpolates in linear light, each channel converted from and back to sRGB; alpha linearly. */
    public static int srgbLerp(float delta, int from, int to) {
        return color(Math.round(Mth.lerp(delta, alpha(from), alpha(to))),
                srgbChannel(delta, red(from), red(to)), srgbChannel(delta, green(from), green(to)),
                srgbChannel(delta, blue(from), blue(to)));
    }

    private static int srgbChannel(float delta, int from, int to) {
        double linear = Mth.lerp(delta, toLinear(from / 255D), toLinear(to / 255D));
        double srgb = linear <= 0.0031308 ? linear * 12.92 : 1.055 * Math.pow(linear, 1 / 2.4) - 0.055;
        return (int) Math.round(Mth.clamp(srgb, 0D, 1D) * 255D);
    }

    private static double toLinear(double c) {
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static int as8(float value) {
        return Mth.floor(Mth.clamp(value, 0F, 1F) * 255F);
    }
}
