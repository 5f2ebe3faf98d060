package com.brarora.horizon.weather;

import net.minecraft.util.Mth;

/**
 * Hail inside a thunderstorm does not fall all the time; it comes in bursts.
 * Some cycles contain one burst window at a position decided by a hash of the
 * cycle index, so the result is deterministic from the game time.
 */
public final class HailBurst {

    /** Length of one hail cycle, in ticks. */
    public static final long CYCLE = 4_800;

    /** Length of a burst window within its cycle, in ticks. */
    public static final long LENGTH = 700;

    /** One cycle in four has a burst; the rest have none. */
    public static final int RARITY = 4;

    /** Thunder level below which no hail bursts happen. */
    public static final float THUNDER_FLOOR = 0.35f;

    private HailBurst() {}

    /**
     * The current burst strength: 0 outside a burst, up to 1 at its height.
     * It already folds in thunder eligibility, so every consumer can read it
     * directly.
     */
    public static float at(long gameTime, float thunder) {
        if (thunder < THUNDER_FLOOR) return 0.0f;
        long cycle = Math.floorDiv(gameTime, CYCLE);
        // Folding the high 32 bits into the low ones keeps cycles past the int range from
        // repeating the same hashes.
        int hash = Mth.murmurHash3Mixer((int) (cycle ^ cycle >>> 32));
        // floorMod keeps negative hashes in 0–3. One cycle in four passes.
        if (Math.floorMod(hash, RARITY) != 0) return 0.0f;
        // The start lies in [0, 4100), so the 700-tick window always ends inside its cycle.
        // Shifting by 4 keeps these bits apart from the rarity test.
        long start = Math.floorMod(hash >> 4, CYCLE - LENGTH);
        long into = Math.floorMod(gameTime, CYCLE) - start;
        // Reaching into == LENGTH is allowed, and the envelope is 0 there.
        if (into < 0 || into > LENGTH) return 0.0f;
        float t = (float) into / LENGTH;
        // Ramps up over the first eighth of the window and down over the last.
        float envelope = Mth.clamp(Math.min(t * 8.0f, (1.0f - t) * 8.0f), 0.0f, 1.0f);
        // Ride the storm's own intensity rather than pinning every burst to max.
        // A hair above the floor still shows hail; a heavy storm tops out.
        float intensity = ((thunder - THUNDER_FLOOR) / (1.0f - THUNDER_FLOOR)) + 0.3f;
        return envelope * Mth.clamp(intensity, 0.0f, 1.0f);
    }
}
