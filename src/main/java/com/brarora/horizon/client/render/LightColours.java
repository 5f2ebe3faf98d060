package com.brarora.horizon.client.render;

/**
 * Light colours inferred from a block id. Checks run in order, so more specific names
 * are matched before broader ones.
 */
public final class LightColours {

    /** Default flame colour; colours close to it do not count as a tint. */
    public static final int FLAME = 0xFFB861;

    public static final int SOUL = 0x33BFF2;
    public static final int REDSTONE = 0xFF2614;
    public static final int COPPER = 0x40F28C;
    public static final int GLOW_BERRIES = 0xFFAD47;
    public static final int LAVA = 0xFF7A2E;
    public static final int AMETHYST = 0xB080FF;
    public static final int COOL = 0xD8EAFF;
    public static final int GLOW = 0x80F0E0;
    public static final int WARM = 0xFFC870;
    public static final int SCULK = 0x40C8D8;

    /** Summed per-channel distance above which a colour counts as a tint. */
    private static final float TINT_THRESHOLD = 0.35F;

    private LightColours() {
    }

    /** Picks a light colour from a block name, falling back to {@link #FLAME}. */
    public static int of(String name) {
        // Name must be non-null. Soul is checked first, so any name containing "soul" gets SOUL.
        if (name.contains("soul")) return SOUL;
        // Checked before "redstone", or a redstone lamp would get REDSTONE.
        if (name.contains("redstone_lamp")) return WARM;
        if (name.contains("redstone")) return REDSTONE;
        // Checked before the generic "lamp" test, so a name with both gets COPPER.
        if (name.contains("copper")) return COPPER;
        if (name.contains("glow_berries") || name.contains("cave_vines")) return GLOW_BERRIES;
        if (name.contains("sea_lantern") || name.contains("beacon")
            || name.contains("end_rod") || name.contains("conduit")
            || name.contains("pearlescent")) return COOL;
        if (name.contains("amethyst") || name.contains("crying_obsidian")
            || name.contains("respawn_anchor") || name.contains("nether_portal")) return AMETHYST;
        if (name.contains("verdant")) return 0xB8FFA0;
        if (name.contains("glow_ink") || name.contains("glow_lichen")) return GLOW;
        if (name.contains("sculk")) return SCULK;
        if (name.contains("lava") || name.contains("magma") || name.contains("blaze")) return LAVA;
        if (name.contains("glowstone") || name.contains("shroomlight")
            || name.contains("jack_o_lantern") || name.contains("ochre")
            || name.contains("froglight") || name.contains("lamp")) return WARM;
        return FLAME;
    }

    /** Whether a colour differs enough from {@link #FLAME} to deserve carrying through. */
    public static boolean tints(int rgb) {
        return distance(rgb, FLAME) > TINT_THRESHOLD;
    }

    /**
     * Sum of per-channel differences, from 0 to 3. WARM against FLAME gives 16/255 + 15/255, about
     * 0.12, so no tint. LAVA gives 62/255 + 51/255, about 0.44, so a tint.
     */
    static float distance(int a, int b) {
        float red = Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF)) / 255.0F;
        float green = Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF)) / 255.0F;
        float blue = Math.abs((a & 0xFF) - (b & 0xFF)) / 255.0F;
        return red + green + blue;
    }
}
