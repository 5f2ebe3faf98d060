package net.minecraft.client.renderer;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for Minecraft's GameRenderer: the camera, the lightmap, and the level part of a frame and a tick. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final Lightmap lightmap = new Lightmap();
    private final LightmapRenderState lightmapState = new LightmapRenderState();

    public Camera getMainCamera() {
        return mainCamera;
    }

    public GpuTextureView lightmap() {
        return lightmap.getTextureView();
    }

    /** The level part of a frame: the lightmap, then LevelRenderer.renderLevel seen from the main camera. */
    public void renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        lightmapState.needsUpdate = true;
        lightmap.render(lightmapState);
        Matrix4f modelView = new Matrix4f().rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        Minecraft.getInstance().levelRenderer.renderLevel(mainCamera, partialTick, modelView);
    }

    /** The level part of a client tick: weather (the renderer's rain tick) and the particles. */
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.levelRenderer.tick(mainCamera);
        minecraft.particleEngine.tick();
    }
}
