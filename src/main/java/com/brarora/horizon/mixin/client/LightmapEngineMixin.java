/*
 * Lets the light engine take over the lightmap pass when it has both a pipeline and a uniform
 * buffer ready. At the head of Lightmap.render it passes vanilla's update flag to
 * LightEngine.prepare. Later in the same call, the setPipeline call is wrapped so it gets either
 * vanilla's pipeline or the engine's. Both hooks use require = 0, so a missing target leaves
 * vanilla rendering as it is.
 */
package com.brarora.horizon.mixin.client;

import com.brarora.horizon.client.render.LightEngine;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;

import net.minecraft.client.renderer.Lightmap;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Renders the lightmap with the light engine's pipeline when it is ready. */
@Mixin(Lightmap.class)
public abstract class LightmapEngineMixin {

    // Passes vanilla's `LightmapRenderState.needsUpdate` on to the light engine.
    @Inject(method = "render",
            at = @At("HEAD"),
            require = 0)
    private void genesis$prepareLightEngine(LightmapRenderState renderState, CallbackInfo callback) {
        // This runs before the wrapped setPipeline call further down in the same render, so the
        // engine learns the update flag first.
        LightEngine.prepare(renderState.needsUpdate);
    }

    @WrapOperation(method = "render",
            require = 0,
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderPass;setPipeline(Lcom/mojang/blaze3d/pipeline/RenderPipeline;)V"))
    private void genesis$lightEngine(RenderPass pass, RenderPipeline vanilla, Operation<Void> original) {
        RenderPipeline ours = LightEngine.pipelineForUpdate();
        GpuBuffer uniforms = LightEngine.uniforms();
        // Vanilla unless both our pipeline and its uniform buffer are present.
        if (ours == null || uniforms == null) {
            // Exactly one setPipeline call happens on each path, and the fallback binds no extra
            // uniform.
            original.call(pass, vanilla);
            return;
        }
        original.call(pass, ours);
        // The engine's buffer is bound as "GenesisLighting" only after its own pipeline is set on
        // the pass.
        pass.setUniform("GenesisLighting", uniforms);
    }
}
