package com.brarora.horizon.client.perf;

/**
 * The easing applied to a chunk's fade-in and rise. Maps linear progress to a
 * softened progress on the same 0-to-1 arc.
 */
public enum AnimationCurve {

    LINEAR,
    SINE,
    CUBIC;

    /** {@code t} clamped to 0-1, eased. */
    public float apply(float t) {
        float x = Math.clamp(t, 0f, 1f);
        // All three curves map 0 to 0 and 1 to 1. At 0.5, SINE gives about 0.707 and CUBIC gives
        // 0.875, so both run ahead of LINEAR early on.
        return switch (this) {
            case LINEAR -> x;
            case SINE -> (float) Math.sin(x * Math.PI * 0.5);
            case CUBIC -> { float inv = 1f - x; yield 1f - inv * inv * inv; }
        };
    }
}
