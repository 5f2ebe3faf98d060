package com.brarora.horizon.weather;

import java.util.Arrays;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Water drops on the view: a bounded set of drops that gather wetness, cling,
 * slide down leaving a fading trail, and snag again.
 *
 * View-local space is {@code x} horizontal, {@code y} downward from {@code 0}
 * at the top to {@code 1} at the bottom. State is kept as parallel arrays;
 * birth prefers a fully empty slot and otherwise reuses a dead slot whose
 * trail is still fading.
 */
public final class LensDrops {

    /** Cap on simultaneously tracked drops. */
    public static final int CAPACITY = 64;
    /** Number of drop variants. */
    public static final int VARIANTS = 8;
    /** The plain-bead variants (0-3). The rest (4-7) are used for larger drops. */
    public static final int BEAD_VARIANTS = 4;

    /** Mass gained per tick at full wetness. */
    private static final float GATHER = 0.055f;
    /** Mass lost per tick once the wetness is at or below {@link #TRACK_FLOOR}. */
    private static final float DRY_RATE = 0.006f;
    /** Wetness at or below which drops dry and no new ones are born. */
    private static final float TRACK_FLOOR = 0.05f;

    /** Slide acceleration per tick. */
    private static final float PULL = 0.0016f;
    /** Terminal slide speed per tick. */
    private static final float MAX_SPEED = 0.03f;
    /** Mass lost per unit of distance slid. */
    private static final float SHED = 0.9f;
    /** Chance to snag per tick, and the slide distance before snagging is possible. */
    private static final float SNAG_CHANCE = 0.06f;
    private static final float SNAG_AFTER = 0.02f;
    /** Trail opacity lost per tick. */
    private static final float TRAIL_FADE = 0.035f;

    /** Drops born per tick at full wetness, and the size distribution. */
    private static final float BIRTH_RATE = 1.6f;
    private static final float SIZE_BIAS = 2.4f;
    private static final float MIN_SCALE = 0.3f;
    private static final float SIZE_SPREAD = 1.3f;

    /** Sideways wobble while running and while clinging, per tick. */
    private static final float RUN_DRIFT = 0.0009f;
    private static final float CLING_DRIFT = 0.0006f;

    private final RandomSource random;

    // Dropped slots keep stale values; `alive` gates everything.
    private final float[] x = new float[CAPACITY];
    private final float[] y = new float[CAPACITY];
    /** Wetness left in the drop. */
    private final float[] mass = new float[CAPACITY];
    /** Size factor, fixed at birth. */
    private final float[] scale = new float[CAPACITY];
    /** Slide speed; zero while clinging. */
    private final float[] speed = new float[CAPACITY];
    /** The mass at which this cling lets go. */
    private final float[] breakMass = new float[CAPACITY];
    /** Where the current slide began. */
    private final float[] trailTop = new float[CAPACITY];
    private final float[] trailX = new float[CAPACITY];
    /** Trail opacity, left to fade behind a run. */
    private final float[] trailAlpha = new float[CAPACITY];
    private final int[] variant = new int[CAPACITY];
    private final boolean[] alive = new boolean[CAPACITY];

    /**
     * This must always equal the number of true entries in alive. advance, birth and clear keep it
     * in step.
     */
    private int live;

    public LensDrops(RandomSource random) {
        this.random = random;
    }

    /** Number of live drops. */
    public int count() {
        return live;
    }

    /** Removes all drops and trails. */
    public void clear() {
        // Trail opacity is zeroed as well, so forEach draws nothing and the next birth takes slot
        // 0.
        Arrays.fill(alive, false);
        Arrays.fill(trailAlpha, 0.0f);
        live = 0;
    }

    /**
     * One tick: fade the trails, advance every drop, birth new ones.
     *
     * @param wetness how wet the view is, clamped to 0-1.
     */
    public void tick(float wetness) {
        wetness = Mth.clamp(wetness, 0.0f, 1.0f);
        for (int i = 0; i < CAPACITY; i++) {
            // Trails fade before drops move. A sliding drop sets its trail back to 1 in advance,
            // and a drop that has just died keeps fading from here.
            if (trailAlpha[i] > 0.0f) trailAlpha[i] = Math.max(0.0f, trailAlpha[i] - TRAIL_FADE);
            if (alive[i]) advance(i, wetness);
        }
        birth(wetness);
    }

    private void advance(int i, float wetness) {
        // At full wetness mass grows by 0.055 per tick, up to 1. At or below the floor it loses
        // 0.006 per tick, so a mass of 0.5 dries out in about 84 ticks.
        if (wetness > TRACK_FLOOR) mass[i] = Math.min(1.0f, mass[i] + GATHER * wetness);
        else mass[i] -= DRY_RATE;

        if (speed[i] <= 0.0f) {
            // Clinging: a slow sideways drift, until the drop is heavy enough
            // to start sliding.
            x[i] += (random.nextFloat() - 0.5f) * CLING_DRIFT;
            if (mass[i] >= breakMass[i]) {
                // The slide starts at one step of PULL, and the trail is anchored where the drop
                // let go.
                speed[i] = PULL;
                trailTop[i] = y[i];
                trailX[i] = x[i];
                trailAlpha[i] = 1.0f;
            }
        } else {
            // Speed reaches the 0.03 cap on the 19th sliding tick.
            speed[i] = Math.min(MAX_SPEED, speed[i] + PULL);
            float slid = speed[i];
            y[i] += slid;
            x[i] += (random.nextFloat() - 0.5f) * RUN_DRIFT;
            // Mass is shed by distance. At top speed that is 0.027 per tick.
            mass[i] -= SHED * slid;
            trailAlpha[i] = 1.0f;
            // After sliding a little, the drop may snag and cling again until
            // it has gathered more mass.
            if (y[i] - trailTop[i] > SNAG_AFTER && random.nextFloat() < SNAG_CHANCE) {
                speed[i] = 0.0f;
                // The new threshold lies 0.12–0.42 above the current mass, capped at the 1.0 mass
                // limit, so the drop has to gather up to that much before it slides again.
                breakMass[i] = Math.min(1.0f, mass[i] + 0.12f + random.nextFloat() * 0.3f);
            }
        }

        // Allowing 1.05 lets a drop run just past the bottom edge before it is removed. The dead
        // slot keeps its trail to fade out.
        if (mass[i] <= 0.0f || y[i] > 1.05f) {
            alive[i] = false;
            live--;
        }
    }

    private void birth(float wetness) {
        if (wetness <= TRACK_FLOOR || live >= CAPACITY) return;
        // Wetness 0.8 gives a rate of 1.28: one attempt plus a 28% chance of a second. The mean
        // equals the rate.
        int attempts = (int) (BIRTH_RATE * wetness);
        if (random.nextFloat() < BIRTH_RATE * wetness - attempts) attempts++;
        for (int a = 0; a < attempts && live < CAPACITY; a++) {
            int i = free();
            // free can return -1 only when every slot is alive, which the loop condition already
            // rules out.
            if (i < 0) return;
            alive[i] = true;
            live++;
            x[i] = random.nextFloat();
            // Born anywhere in the upper 85% of the view.
            y[i] = random.nextFloat() * 0.85f;
            // The size spectrum is continuous and skewed toward small drops.
            float temperament = (float) Math.pow(random.nextFloat(), SIZE_BIAS);
            // Scale ranges from 0.3 to 1.6.
            scale[i] = MIN_SCALE + SIZE_SPREAD * temperament;
            mass[i] = 0.12f + random.nextFloat() * 0.2f;
            // Bigger drops let go sooner, with a little natural scatter.
            breakMass[i] = Mth.clamp(0.95f - scale[i] * 0.35f + (random.nextFloat() - 0.5f) * 0.25f, 0.2f, 1.0f);
            speed[i] = 0.0f;
            trailTop[i] = y[i];
            trailX[i] = x[i];
            // A new drop shows no trail until its first slide.
            trailAlpha[i] = 0.0f;
            // Small drops get a plain bead variant, larger ones one of the rest.
            variant[i] = temperament < 0.4f
                ? random.nextInt(BEAD_VARIANTS)
                : BEAD_VARIANTS + random.nextInt(VARIANTS - BEAD_VARIANTS);
        }
    }

    /** A free slot — never a live drop. Prefers a slot whose trail has
     *  finished; otherwise the first dead slot whose trail is still fading. */
    private int free() {
        int fallback = -1;
        for (int i = 0; i < CAPACITY; i++) {
            if (alive[i]) continue;
            if (trailAlpha[i] <= 0.0f) return i; // truly empty
            if (fallback < 0) fallback = i; // first slot with a fading trail
        }
        return fallback; // -1 only when all CAPACITY alive (caller already checks)
    }

    /** Visits every drawable drop: head position, head size, head alpha,
     *  variant, and the fading slide trail (trail x / trail top / trail alpha).
     *  Coordinates are view-local. */
    public void forEach(Visitor visitor) {
        for (int i = 0; i < CAPACITY; i++) {
            // Dead slots with fading trails are still visited. Their head alpha is 0 and their
            // head fields hold stale values.
            if (!alive[i] && trailAlpha[i] <= 0.0f) continue;
            // Any mass of 0.625 or more gives full opacity. The head size runs from 55% of scale
            // at zero mass to full scale at mass 1.
            float headAlpha = alive[i] ? Mth.clamp(mass[i] * 1.6f, 0.0f, 1.0f) : 0.0f;
            visitor.drop(x[i], y[i], scale[i] * (0.55f + 0.45f * mass[i]), headAlpha,
                variant[i], trailX[i], trailTop[i], trailAlpha[i]);
        }
    }

    /** One drop's draw payload. */
    public interface Visitor {
        void drop(float x, float y, float scale, float headAlpha,
                  int variant, float trailX, float trailTop, float trailAlpha);
    }
}
