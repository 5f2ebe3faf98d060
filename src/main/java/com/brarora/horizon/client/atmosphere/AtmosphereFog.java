package com.brarora.horizon.client.atmosphere;

import com.brarora.horizon.client.HorizonClientConfig;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Fog distance adjustments for the fog-strength setting and the weather.
 */
final class AtmosphereFog {

    private final AtmosphereState state;

    /**
     * The fog distances set by the last atmospheric fog event, or NaN when the
     * atmosphere did not apply.
     */
    private float appliedStart = Float.NaN;
    /**
     * NaN is the not-applied marker; callers of the getters must test for NaN rather than compare
     * distances.
     */
    private float appliedEnd = Float.NaN;

    AtmosphereFog(AtmosphereState state) {
        this.state = state;
    }

    float appliedStart() {
        return appliedStart;
    }

    float appliedEnd() {
        return appliedEnd;
    }

    void apply(ViewportEvent.RenderFog event) {
        // Any fog type other than atmospheric, or the atmosphere setting turned off, clears the
        // applied distances and leaves the event untouched.
        if (!HorizonClientConfig.ATMOSPHERE.getAsBoolean() || event.getType() != FogType.ATMOSPHERIC) {
            appliedEnd = Float.NaN;
            appliedStart = Float.NaN;
            return;
        }
        float fogStrength = (float) HorizonClientConfig.FOG_STRENGTH.getAsDouble();
        FogData fog = event.getFogData();

        // The fog-strength setting is applied to the base distances first; the
        // weather reductions below work on the result.
        applyAirStrength(fog, fogStrength);

        float haze = state.haze;
        float blizzard = state.blizzard;
        float downpour = state.downpour;
        float storm = state.storm;

        // Bring the fog start towards the camera as the weather thickens.
        float tightness = 0.65f * haze + 0.70f * blizzard + 0.35f * downpour + storm;
        tightness = Mth.clamp(tightness * fogStrength, 0f, 1f);
        fog.environmentalStart = Mth.lerp(tightness, fog.environmentalStart, 0f);

        // Each weather source pulls the end in from the original distance on
        // its own; the tightest result wins.
        float original = fog.environmentalEnd;
        float end = original;
        if (haze > 0.001f) {
            // Mist only begins above 10% haze.
            float mist = Mth.clamp((haze - 0.10f) / 0.70f, 0f, 1f) * fogStrength;
            // The configured visibility is capped at the original, so a large setting never pushes
            // the fog further out.
            end = Math.min(end, Mth.lerp(Math.min(1f, mist), original, Math.min(original, visibility(HorizonClientConfig.MIST_VISIBILITY))));
        }
        if (downpour > 0.001f) {
            end = Math.min(end, Mth.lerp(Math.min(1f, downpour * fogStrength), original, Math.min(original, visibility(HorizonClientConfig.DOWNPOUR_VISIBILITY))));
        }
        if (blizzard > 0.001f) {
            end = Math.min(end, Mth.lerp(Math.min(1f, blizzard * fogStrength), original, Math.min(original, visibility(HorizonClientConfig.BLIZZARD_VISIBILITY))));
        }
        if (storm > 0.001f) {
            end = Math.min(end, Mth.lerp(Math.min(1f, storm * fogStrength), original, Math.min(original, visibility(HorizonClientConfig.SANDSTORM_VISIBILITY))));
        }
        // Sky and cloud fog change only when the weather actually shortened the terrain fog.
        if (end < original) {
            fog.environmentalEnd = end;
            // Pull sky and cloud fog in along with the terrain fog; they are
            // only ever shortened, never widened.
            float dome = Math.min(1f, Mth.clamp(storm + 0.80f * blizzard + 0.50f * downpour + 0.70f * haze, 0f, 1f) * fogStrength);
            // The sky ends no nearer than 1.5× the terrain end and clouds no nearer than 2×, e.g.
            // an end of 40 gives 60 and 80.
            fog.skyEnd = Mth.lerp(dome, fog.skyEnd, Math.min(fog.skyEnd, end * 1.5f));
            fog.cloudEnd = Mth.lerp(dome, fog.cloudEnd, Math.min(fog.cloudEnd, end * 2.0f));
        }
        appliedStart = fog.environmentalStart;
        appliedEnd = fog.environmentalEnd;
    }

    /**
     * Multiplier for the far fog distance: 1 in clear air, lower as blizzard,
     * sandstorm or downpour thicken. The strongest source wins.
     */
    float farFogFactor() {
        float fogStrength = (float) HorizonClientConfig.FOG_STRENGTH.getAsDouble();
        // Example: blizzard 0.5, storm 0.3, downpour 0.5 give 0.4, 0.3 and 0.2; the largest, 0.4,
        // yields a factor of 0.6 at strength 1.
        float attenuation = Math.max(Math.max(0.80f * state.blizzard, state.storm),
                                     0.40f * state.downpour);
        return 1f - Mth.clamp(attenuation * fogStrength, 0f, 1f);
    }

    void reset() {
        appliedEnd = Float.NaN;
        appliedStart = Float.NaN;
    }

    private static float visibility(ModConfigSpec.DoubleValue metres) {
        return (float) metres.getAsDouble();
    }

    /**
     * Applies the fog-strength setting to the fog distances, in place and
     * before any weather reductions. Below 1 the distances are blended back
     * towards the vanilla attribute defaults; above 1 they are divided by the
     * strength.
     */
    private static void applyAirStrength(FogData fog, float strength) {
        // A strength within 0.001 of 1 leaves the distances unchanged.
        if (Math.abs(strength - 1f) <= 0.001f) {
            return;
        }
        float vanillaEnd = EnvironmentAttributes.FOG_END_DISTANCE.defaultValue();
        float vanillaStart = EnvironmentAttributes.FOG_START_DISTANCE.defaultValue();
        float vanillaSky = EnvironmentAttributes.SKY_FOG_END_DISTANCE.defaultValue();

        if (strength < 1f) {
            // Strength 0 gives the vanilla default start; 0.5 lands halfway between that default
            // and the current start.
            fog.environmentalStart = Mth.lerp(strength, vanillaStart, fog.environmentalStart);
            // The max keeps the blend from ever pulling the end in; it can only widen towards the
            // vanilla default.
            fog.environmentalEnd = Mth.lerp(strength, Math.max(vanillaEnd, fog.environmentalEnd), fog.environmentalEnd);
            // The sky fog floor is capped at the render distance.
            fog.skyEnd = Mth.lerp(strength, Math.max(Math.min(vanillaSky, fog.renderDistanceEnd), fog.skyEnd), fog.skyEnd);
        } else {
            // Example: strength 2 halves the start, end and sky distances.
            fog.environmentalStart /= strength;
            fog.environmentalEnd /= strength;
            fog.skyEnd /= strength;
        }
    }
}
