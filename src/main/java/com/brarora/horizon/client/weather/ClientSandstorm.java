package com.brarora.horizon.client.weather;

/**
 * The client's copy of the current sandstorm: its strength and its approach value.
 */
public final class ClientSandstorm {

    /**
     * Each field is volatile on its own, and the pair is not updated as one.
     */
    private static volatile float strength;
    private static volatile float approach;

    private ClientSandstorm() {}

    public static void set(float sandstormStrength, float sandstormApproach) {
        strength = sandstormStrength;
        approach = sandstormApproach;
    }

    public static void clear() {
        strength = 0f;
        approach = 0f;
    }

    /** The current storm strength. */
    public static float strength() {
        return strength;
    }

    /** The current approach value. */
    public static float approach() {
        return approach;
    }

    /** True while there is a storm and its approach is below {@code 1}. */
    public static boolean isApproaching() {
        return strength > 0f && approach < 1f;
    }

    /** True once the strength is above a small threshold. */
    public static boolean isActive() {
        // A strength of 0.02 or less counts as inactive. Such a strength can still make
        // isApproaching return true.
        return strength > 0.02f;
    }
}
