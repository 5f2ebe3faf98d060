package com.brarora.horizon.client.sky;

/**
 * Shooting-star flight curves, pure functions of time.
 */
public record MeteorFlight(float life, float arc, float linger, boolean fireball) {

    /** Streak visible lifetime, seconds. */
    public static final float SHORTEST_LIFE = 1.5f;
    public static final float LONGEST_LIFE = 3.2f;
    public static final float FIREBALL_SHORTEST_LIFE = 3.0f;
    public static final float FIREBALL_LONGEST_LIFE = 5.0f;
    /** Streak arc, degrees before the arc scale is applied. */
    public static final float SHORTEST_STREAK = 18f;
    public static final float LONGEST_STREAK = 48f;
    /** Fireball tracks are longer. */
    public static final float FIREBALL_SHORTEST_STREAK = 40f;
    public static final float FIREBALL_LONGEST_STREAK = 80f;
    /** Linger window: how long the dim tail outlives the head. */
    public static final float SHORTEST_LINGER = 0.45f;
    public static final float LONGEST_LINGER = 0.8f;
    public static final float FIREBALL_SHORTEST_LINGER = 0.9f;
    public static final float FIREBALL_LONGEST_LINGER = 1.3f;
    /** Train span behind the head, in multiples of the linger time. */
    public static final float TRAIN_SPAN = 4.0f;
    /** Train rise time, seconds. */
    public static final float TRAIN_RISE = 0.06f;

    /**
     * One roll from independent uniforms in 0..1: life, arc and linger are independent envelopes.
     * {@code arcScale} multiplies the arc, which is then clamped to 1..100 degrees.
     */
    public static MeteorFlight roll(float lifeRoll, float arcRoll, float lingerRoll, boolean fireball,
            float arcScale) {
        float life = fireball ? lerp(lifeRoll, FIREBALL_SHORTEST_LIFE, FIREBALL_LONGEST_LIFE)
                : lerp(lifeRoll, SHORTEST_LIFE, LONGEST_LIFE);
        float degrees = fireball ? lerp(arcRoll, FIREBALL_SHORTEST_STREAK, FIREBALL_LONGEST_STREAK)
                : lerp(arcRoll, SHORTEST_STREAK, LONGEST_STREAK);
        float linger = fireball ? lerp(lingerRoll, FIREBALL_SHORTEST_LINGER, FIREBALL_LONGEST_LINGER)
                : lerp(lingerRoll, SHORTEST_LINGER, LONGEST_LINGER);
        // Scaling happens before the clamp, so a fireball at 80 degrees with scale 2 is capped at
        // 100 degrees.
        float arc = (float) Math.toRadians(Math.clamp(degrees * arcScale, 1f, 100f));
        return new MeteorFlight(life, arc, linger, fireball);
    }

    /** Constant arc speed, radians per second. */
    public float speed() {
        // A 30 degree arc over a 2 s life sweeps about 0.26 radians per second.
        return arc / life;
    }

    /** Seconds until the head and the train have fully ended. */
    public float duration() {
        // The tail starts TRAIN_SPAN × linger after the head and needs one life to cross the arc.
        return life + TRAIN_SPAN * linger;
    }

    /** True once the whole flight has ended. */
    public boolean over(float seconds) {
        return seconds >= duration();
    }

    /** The head sweeps the streak at constant angular velocity, stopping at the end of its life. */
    public float headAngle(float seconds) {
        return Math.clamp(seconds, 0f, life) * speed();
    }

    /** The tail starts moving {@link #TRAIN_SPAN} linger times after the head and follows at the same speed. */
    public float tailAngle(float seconds) {
        // Stays at 0 until the delay has passed and never exceeds arc.
        return Math.clamp((seconds - TRAIN_SPAN * linger) * speed(), 0f, arc);
    }

    /**
     * The head's brightness over its life. Fireballs add a brief flare near the end.
     */
    public float headLight(float seconds) {
        return lightCurve(seconds / life, fireball);
    }

    /** Brightness over normalised flight time; zero outside 0..1. */
    public static float lightCurve(float through, boolean fireball) {
        if (through <= 0f || through >= 1f) return 0f;
        // Reaches about half brightness at a tenth of the life: 1 - e^-0.7 ≈ 0.50.
        float rise = 1f - (float) Math.exp(-through * 7.0f);
        float fade = 1f - smoothstep(0.72f, 1f, through);
        // A Gaussian flare centred at 0.8 of the life with width 0.05, adding up to 0.9 for
        // fireballs only.
        float burst = (through - 0.8f) / 0.05f;
        float aerialBurst = fireball ? 0.9f * (float) Math.exp(-burst * burst) : 0f;
        return rise * fade * (0.75f + 0.25f * through) + aerialBurst;
    }

    /** Particle-train light: fast rise, then exponential decay. */
    public static float train(float since, float linger) {
        if (since <= 0f) return 0f;
        // At since = TRAIN_RISE the rise factor is about 0.63; after that the exponential decay
        // with linger as its time constant dominates.
        return (1f - (float) Math.exp(-since / TRAIN_RISE)) * (float) Math.exp(-since / linger);
    }

    private static float lerp(float t, float from, float to) {
        return from + Math.clamp(t, 0f, 1f) * (to - from);
    }

    private static float smoothstep(float a, float b, float t) {
        // a and b must differ, or the division is by zero.
        t = Math.clamp((t - a) / (b - a), 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
