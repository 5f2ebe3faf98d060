package com.brarora.horizon.weather;

/**
 * Hue of a sheet for tinting: the alpha-weighted average colour, normalised to
 * its brightest channel. Pixels with alpha below {@value #MIN_ALPHA} never vote.
 * A hue within {@value #NEUTRAL_TOLERANCE} of white on every channel counts as
 * neutral.
 */
public final class WeatherTone {

    /**
     * White with a zero alpha byte, the same form hueOf returns.
     */
    public static final int NEUTRAL = 0xFFFFFF;
    private static final int MIN_ALPHA = 8;
    private static final int NEUTRAL_TOLERANCE = 12;

    private WeatherTone() {}

    /**
     * Hue of packed-ARGB pixels. Returns {@link #NEUTRAL} when nothing votes
     * (all transparent or all black) — neutral is the identity for
     * {@link #tint(int, int)}.
     */
    public static int hueOf(int[] argb) {
        // Each pixel adds up to 255 · 255 = 65025 per channel. An int would overflow after about
        // 33,000 opaque pixels.
        long r = 0;
        long g = 0;
        long b = 0;
        long w = 0;
        for (int p : argb) {
            int alpha = (p >>> 24) & 0xFF;
            // Alpha below 8 is skipped entirely, so near-transparent edge pixels cannot drag the
            // hue.
            if (alpha < MIN_ALPHA) continue;
            r += ((p >> 16) & 0xFF) * (long) alpha;
            g += ((p >> 8) & 0xFF) * (long) alpha;
            b += (p & 0xFF) * (long) alpha;
            w += alpha;
        }
        // Normalising by the peak cancels the alpha sum, so w only decides whether any pixel
        // voted.
        if (w == 0) return NEUTRAL;
        long peak = Math.max(r, Math.max(g, b));
        if (peak == 0) return NEUTRAL;
        // The brightest channel becomes 255. Example: sums 200000, 100000 and 50000 give 255, 127
        // and 63.
        int ar = (int) (r * 255 / peak);
        int ag = (int) (g * 255 / peak);
        int ab = (int) (b * 255 / peak);
        // The result carries no alpha byte.
        return ar << 16 | ag << 8 | ab;
    }

    /** True when {@code hue} is near-white on every channel. */
    public static boolean isNeutral(int hue) {
        // With tolerance 12, a channel of 243 still counts as neutral and 242 does not.
        return 255 - (hue >> 16 & 0xFF) <= NEUTRAL_TOLERANCE
                && 255 - (hue >> 8 & 0xFF) <= NEUTRAL_TOLERANCE
                && 255 - (hue & 0xFF) <= NEUTRAL_TOLERANCE;
    }

    /** Multiply one pixel's RGB by {@code hue}, alpha preserved. */
    public static int tint(int tone, int hue) {
        // A hue channel of 255 leaves the tone unchanged. Division truncates, so 200 · 128 / 255
        // gives 100.
        int r = (tone >> 16 & 0xFF) * (hue >> 16 & 0xFF) / 255;
        int g = (tone >> 8 & 0xFF) * (hue >> 8 & 0xFF) / 255;
        int b = (tone & 0xFF) * (hue & 0xFF) / 255;
        // The tone's own alpha byte is kept untouched.
        return (tone & 0xFF000000) | r << 16 | g << 8 | b;
    }
}
