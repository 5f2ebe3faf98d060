/*
 * Adjusts vanilla sky drawing using CelestialSky, CelestialGlare and StarField. After render state
 * extraction, vanilla stars are blanked when the star field replaces them. While drawing, the
 * first celestial rotation gets an extra X-axis tilt, and the sun and moon can be skipped or have
 * their horizontal size scaled. When a body is skipped, its size hook never runs.
 */
package com.brarora.horizon.mixin.client;

import com.brarora.horizon.client.sky.CelestialGlare;
import com.brarora.horizon.client.sky.CelestialSky;
import com.brarora.horizon.client.sky.StarField;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.MoonPhase;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SkyRenderer.class)
public abstract class SkyRendererMixin {

    /** Vanilla stars go dark when the star field draws its own. */
    @Inject(method = "extractRenderState",
            at = @At("RETURN"))
    private void genesis$handTheStarsOver(ClientLevel level, float partialTicks, Camera camera, SkyRenderState state, CallbackInfo callback) {
        if (StarField.replacesVanillaStars()) {
            // Set at RETURN, so it overrides whatever brightness extraction computed earlier in
            // the method.
            state.starBrightness = 0.0F;
        }
    }

    /** Tilt every celestial body by `CelestialSky.axisTilt`. */
    @ModifyArg(method = "renderSunMoonAndStars",
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/PoseStack;mulPose(Lorg/joml/Quaternionfc;)V",
                    ordinal = 0))
    private Quaternionfc genesis$tiltTheSky(Quaternionfc vanilla) {
        // Passed to JOML's rotationX, which takes radians.
        float tilt = CelestialSky.axisTilt();
        // A zero tilt returns vanilla's quaternion untouched and allocates nothing.
        if (tilt == 0.0F) return vanilla;
        // Only the first mulPose call (ordinal 0) is changed, and since the product is tilt times
        // vanilla, vanilla's rotation is applied first and the X tilt second.
        return new Quaternionf().rotationX(tilt).mul(vanilla);
    }

    /** Skips the vanilla sun when the glare draws its own; otherwise its size is scaled below. */
    @Inject(method = "renderSun",
            at = @At("HEAD"),
            cancellable = true)
    private void genesis$handTheSunOver(float rainBrightness, PoseStack poseStack, CallbackInfo callback) {
        // Cancelling at the head skips the whole vanilla sun, including the scale call wrapped
        // below.
        if (CelestialGlare.replacesVanillaSun()) callback.cancel();
    }

    @WrapOperation(method = "renderSun",
            at = @At(value = "INVOKE", target = "Lorg/joml/Matrix4fStack;scale(FFF)Lorg/joml/Matrix4f;"))
    private Matrix4f genesis$sunSize(Matrix4fStack stack, float x, float y, float z,
            Operation<Matrix4f> original) {
        float scale = CelestialSky.sunScale();
        // Only x and z are scaled, and y is left as it is: with sunScale 1.5, scale(x, y, z)
        // becomes scale(1.5x, y, 1.5z), while a scale of 1 keeps vanilla's size.
        return original.call(stack, x * scale, y, z * scale);
    }

    @Inject(method = "renderMoon",
            at = @At("HEAD"),
            cancellable = true)
    private void genesis$handTheMoonOver(MoonPhase moonPhase, float rainBrightness, PoseStack poseStack, CallbackInfo callback) {
        // As with the sun, cancelling here means the moon size hook below never runs.
        if (CelestialGlare.replacesVanillaMoon()) callback.cancel();
    }

    @WrapOperation(method = "renderMoon",
            at = @At(value = "INVOKE", target = "Lorg/joml/Matrix4fStack;scale(FFF)Lorg/joml/Matrix4f;"))
    private Matrix4f genesis$moonSize(Matrix4fStack stack, float x, float y, float z,
            Operation<Matrix4f> original) {
        float scale = CelestialSky.moonScale();
        // The moon is scaled the same way as the sun, but by moonScale, on x and z only.
        return original.call(stack, x * scale, y, z * scale);
    }
}
