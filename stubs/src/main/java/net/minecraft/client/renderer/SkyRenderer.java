package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.MoonPhase;

import org.joml.Matrix4fStack;
import org.joml.Quaternionf;

/** Stand-in for Minecraft's SkyRenderer: fills the sky state from the level; the drawing does nothing. */
public class SkyRenderer {
    public void extractRenderState(ClientLevel level, float partialTicks, Camera camera, SkyRenderState state) {
        state.skybox = level.dimensionType().skybox();
        float day = (Math.floorMod(level.getDayTime(), 24000L) + partialTicks) / 24000.0F;
        // Zero puts the sun at the zenith (noon, day time 6000); the moon is opposite.
        state.sunAngle = (day - 0.25F) * (float) (Math.PI * 2.0);
        state.moonAngle = state.sunAngle + (float) Math.PI;
        state.moonPhase = level.getMoonPhase();
        state.rainBrightness = 1.0F - level.getRainLevel(partialTicks);
        state.starBrightness = camera.attributeProbe().getValue(EnvironmentAttributes.STAR_BRIGHTNESS, partialTicks);
    }

    public void renderSunMoonAndStars(PoseStack poseStack, SkyRenderState state) {
        poseStack.pushPose();
        poseStack.mulPose(new Quaternionf().rotationY((float) (-Math.PI / 2.0)));
        poseStack.mulPose(new Quaternionf().rotationX(state.sunAngle));
        renderSun(state.rainBrightness, poseStack);
        poseStack.mulPose(new Quaternionf().rotationX((float) Math.PI));
        renderMoon(state.moonPhase, state.rainBrightness, poseStack);
        poseStack.popPose();
    }

    /**
     * This and renderMoon only set up a scaled matrix and draw nothing in this stub, unlike
     * Minecraft, which draws the sun and the moon phase texture.
     */
    private void renderSun(float rainBrightness, PoseStack poseStack) {
        Matrix4fStack stack = new Matrix4fStack(2);
        stack.set(poseStack.last().pose());
        stack.scale(30.0F, 1.0F, 30.0F);
    }

    private void renderMoon(MoonPhase moonPhase, float rainBrightness, PoseStack poseStack) {
        Matrix4fStack stack = new Matrix4fStack(2);
        stack.set(poseStack.last().pose());
        stack.scale(20.0F, 1.0F, 20.0F);
    }
}
