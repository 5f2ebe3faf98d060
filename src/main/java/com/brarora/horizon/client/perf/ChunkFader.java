package com.brarora.horizon.client.perf;

import com.brarora.horizon.client.HorizonClientConfig;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * The chunk arrival animation. Minecraft already fades each section in; these
 * hooks replace its timing and easing, and optionally raise the section.
 */
public final class ChunkFader {

    private static ChunkAnimation mode = ChunkAnimation.FADE;
    private static AnimationCurve curve = AnimationCurve.CUBIC;
    private static long durationMillis = 800L;
    private static float riseDepth = 20f;

    /**
     * Eased progress from the latest visibility() call, which rise() reads. So visibility() must
     * run for a section before rise() does. Resetting it to 1 each frame keeps rise() a no-op
     * until then.
     */
    private static float progress = 1f;

    private ChunkFader() {}

    /** Once per frame, cache the config the woven hooks read. */
    public static void beginFrame() {
        mode = HorizonClientConfig.CHUNK_ANIMATION.get();
        curve = HorizonClientConfig.CHUNK_ANIMATION_CURVE.get();
        // Seconds become milliseconds: 0.8 s gives 800.
        durationMillis = Math.round(HorizonClientConfig.CHUNK_ANIMATION_SECONDS.getAsDouble() * 1000.0);
        riseDepth = HorizonClientConfig.CHUNK_RISE_DEPTH.getAsInt();
        progress = 1f;
    }

    /** {@code true} when this mod owns the fade timing for a pass. */
    public static boolean active() {
        return mode != ChunkAnimation.VANILLA;
    }

    /** The fade duration in milliseconds, read live from the config; vanilla's own when in VANILLA mode. */
    public static long fadeDuration(long vanillaMillis) {
        // Reads the config live, not the per-frame cache, so it follows a mode change before the
        // next beginFrame().
        ChunkAnimation current = HorizonClientConfig.CHUNK_ANIMATION.get();
        return current == ChunkAnimation.VANILLA ? vanillaMillis : Math.round(HorizonClientConfig.CHUNK_ANIMATION_SECONDS.getAsDouble() * 1000.0);
    }

    /**
     * Resolves the per-section visibility factor for a fade-in, caching the
     * eased progress for {@link #rise(Matrix4fc)}. Returns the computed
     * factor, or {@code vanillaValue} untouched when
     * {@link ChunkAnimation#VANILLA}. An {@code uploadedAt} of 0 stays fully
     * visible at once.
     */
    public static float visibility(long uploadedAt, long duration, long currentMillis, float vanillaValue) {
        if (mode == ChunkAnimation.VANILLA || duration <= 0L || uploadedAt == 0L) {
            progress = 1f;
            return mode == ChunkAnimation.VANILLA ? vanillaValue : 1f;
        }
        // Example: 400 ms into an 800 ms fade gives 0.5. A clock behind uploadedAt gives a
        // negative value, which apply() clamps to 0.
        float raw = (float) (currentMillis - uploadedAt) / (float) duration;
        if (raw >= 1f) {
            progress = 1f;
            return 1f;
        }
        float eased = curve.apply(raw);
        progress = eased;
        // RISE also fades in, front-loaded: visibility outpaces the rise so
        // a section is already opaque while it is still below its place.
        return mode == ChunkAnimation.RISE ? Math.min(1f, eased * 1.6f) : eased;
    }

    /**
     * Raises a section in RISE mode as its fade-in progresses, applied to the
     * section's model-view matrix. The section starts {@code riseDepth} blocks
     * below its place and climbs to it. A no-op outside RISE or once the
     * animation has settled.
     */
    public static Matrix4fc rise(Matrix4fc modelView) {
        // The same frame matrix is handed to every section, so a copy is raised, never the matrix
        // itself. A Matrix4fc that is not a Matrix4f passes through unmoved.
        if (mode != ChunkAnimation.RISE || progress >= 1f || !(modelView instanceof Matrix4f target)) {
            return modelView;
        }
        // Example: depth 20 at progress 0.875 sits 2.5 blocks below its place.
        return new Matrix4f(target).translate(0f, -riseDepth * (1f - progress), 0f);
    }
}
