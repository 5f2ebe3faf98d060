/*
 * Redraws the light texture only when flagged, binding none of the brightness and gamma uniforms
 * vanilla's pass reads.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalInt;

import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's Lightmap: the 16x16 light texture, redrawn (as nothing) when it needs an update. */
public class Lightmap {
    private static final RenderPipeline PIPELINE = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/lightmap")).build();
    private final GpuTexture texture = new GpuTexture("Lightmap", 16, 16);

    public GpuTextureView getTextureView() {
        return texture.view();
    }

    public void render(LightmapRenderState state) {
        if (!state.needsUpdate) return;
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Update light", texture.view(), OptionalInt.empty())) {
            pass.setPipeline(PIPELINE);
            pass.draw(0, 3);
        }
        state.needsUpdate = false;
    }
}
