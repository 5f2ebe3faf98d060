package com.brarora.horizon.client.atmosphere;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.time.TimeWindow;
import com.brarora.horizon.client.HorizonClientConfig;

import net.minecraft.client.Camera;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3fc;

/**
 * Fog colour tinting: a lerp towards the smoothed sandstorm tint, plus a
 * twilight wash of vanilla's sunrise/sunset colour on the sun-facing side.
 */
final class AtmosphereColour {

    /** Scale for the twilight wash. */
    private static final float TWILIGHT_GLOW = 0.5f;

    private final AtmosphereState state;

    AtmosphereColour(AtmosphereState state) {
        this.state = state;
    }

    /**
     * Sets the target tint to the sand colour, with a strength driven by the
     * target storm level and how far outdoors the camera is.
     */
    static void resolveTint(AtmosphereState state, float outdoors) {
        state.targetTint = state.sandColour;
        // Example: target storm 0.5 fully outdoors gives strength 0.8 × 0.5 × 1 = 0.4; no target
        // storm gives 0.
        state.targetTintStrength = state.targetStorm > 0 ? 0.80f * state.targetStorm * outdoors : 0f;
    }

    void apply(ViewportEvent.ComputeFogColor event) {
        if (!HorizonClientConfig.ATMOSPHERE.getAsBoolean()) {
            return;
        }
        // The twilight wash goes first, so the sand tint below blends from the already-washed
        // colour and wins where both apply.
        applyTwilightGlow(event);
        // Capped at 1 so the lerp never overshoots the tint; a strength of 0.002 or less skips a
        // change too small to see.
        float strength = Math.min(1f, state.tintStrength * (float) HorizonClientConfig.FOG_STRENGTH.getAsDouble());
        if (strength <= 0.002f) {
            return;
        }
        event.setRed(Mth.lerp(strength, event.getRed(), state.tintRed));
        event.setGreen(Mth.lerp(strength, event.getGreen(), state.tintGreen));
        event.setBlue(Mth.lerp(strength, event.getBlue(), state.tintBlue));
    }

    /**
     * Blends the fog towards vanilla's {@link EnvironmentAttributes#SUNRISE_SUNSET_COLOR}
     * sampled for this camera, weighted by Genesis's twilight window and by how
     * directly the camera faces the sun's side along the horizon.
     */
    private static void applyTwilightGlow(ViewportEvent.ComputeFogColor event) {
        GenesisTime genesis = ClientGenesisTime.getTime();
        if (genesis == null) {
            return;
        }
        // Weight of Genesis's twilight hours between today's sunrise and sunset; near zero outside
        // twilight, which skips the wash.
        float window = TimeWindow.TWILIGHT_HOURS.weight(genesis.dayProgress(),
                GenesisDaylight.sunrise(genesis), GenesisDaylight.sunset(genesis));
        if (window <= 0.01f) {
            return;
        }
        Camera camera = event.getCamera();
        int colour = camera.attributeProbe()
                .getValue(EnvironmentAttributes.SUNRISE_SUNSET_COLOR, (float) event.getPartialTick());
        float alpha = ARGB.alphaFloat(colour);
        if (alpha <= 0.01f) {
            return;
        }
        Vector3fc forward = camera.forwardVector();
        // Sun-facing: in the first half of the day the sun is towards +x,
        // in the second half towards -x.
        float facing = genesis.dayProgress() < 0.5 ? forward.x() : -forward.x();
        // Zero or negative means the camera faces away from the sun's side.
        if (facing <= 0f) {
            return;
        }
        // Strongest when looking level with the horizon, fading up and down.
        float horizontal = 1f - Math.abs(forward.y());
        // Example: facing 1, level gaze, full window and alpha, fog strength 1 gives 1 × 1 × 1 × 1
        // × 1 × 0.5 = 0.5.
        float blend = facing * horizontal * horizontal * window * alpha
                * TWILIGHT_GLOW * (float) HorizonClientConfig.FOG_STRENGTH.getAsDouble();
        if (blend <= 0.002f) {
            return;
        }
        event.setRed(Mth.lerp(blend, event.getRed(), ARGB.redFloat(colour)));
        event.setGreen(Mth.lerp(blend, event.getGreen(), ARGB.greenFloat(colour)));
        event.setBlue(Mth.lerp(blend, event.getBlue(), ARGB.blueFloat(colour)));
    }
}
