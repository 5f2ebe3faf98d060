package com.brarora.horizon.client.atmosphere;

import com.brarora.core.environment.WeatherShelter;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The shelter cover around the camera, sampled and eased toward each new measurement over time.
 */
public final class CameraShelter {

    /** Time constant of the exponential ease, in seconds. */
    private static final float TIME_CONSTANT = 0.45f;

    private static volatile WeatherShelter.Cover cover = WeatherShelter.Cover.OPEN;

    /** Smoothed wind exposure at the camera. */
    private static volatile float windExposure = 1f;

    private static long lastNanos;

    private CameraShelter() {
    }

    /** Exposure to {@code arrival}: 0 fully covered, 1 open to it. */
    public static float exposure(WeatherShelter.Arrival arrival) {
        return 1f - cover.against(arrival);
    }

    /** Smoothed wind exposure at the camera. */
    public static float windExposure() {
        return windExposure;
    }

    /** The full sampled and smoothed cover, for callers needing more than one arrival. */
    public static WeatherShelter.Cover cover() {
        return cover;
    }

    /** Samples the shelter at the camera and eases the stored values toward it. */
    public static void update(ClientLevel level, BlockPos camera) {
        long now = System.nanoTime();
        // The first update assumes 0.05 seconds, and long gaps are capped at 0.25 seconds so a
        // pause does not snap the values.
        float seconds = lastNanos == 0L ? 0.05f : Math.min(0.25f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        Vec3 wind = WindField.direction(level);
        WeatherShelter.Cover measured = WeatherShelter.at(level, camera, wind.x, wind.z);
        // A 0.05 second step moves about 10.5 percent of the way; the 0.25 second cap moves about
        // 43 percent.
        float ease = 1f - (float) Math.exp(-seconds / TIME_CONSTANT);

        // A whole new Cover is published, so readers always see three values from the same update.
        cover = new WeatherShelter.Cover(
                towards(cover.overhead(), measured.overhead(), ease),
                towards(cover.windward(), measured.windward(), ease),
                towards(cover.enclosure(), measured.enclosure(), ease));
        windExposure = towards(windExposure, WeatherShelter.exposure(level, camera), ease);
    }

    public static void reset() {
        // Clearing lastNanos makes the next update use the default first step.
        cover = WeatherShelter.Cover.OPEN;
        windExposure = 1f;
        lastNanos = 0L;
    }

    private static float towards(float from, float to, float ease) {
        // The clamp keeps every eased value within 0 to 1.
        return Mth.clamp(from + (to - from) * ease, 0f, 1f);
    }
}
