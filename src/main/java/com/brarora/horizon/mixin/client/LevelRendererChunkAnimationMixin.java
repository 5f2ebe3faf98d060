/*
 * Routes section fade timing and placement through ChunkFader. The fade duration is changed when
 * sections compile. prepareChunkRenders first opens a ChunkFader frame at its head, then each
 * section's visibility and model-view matrix pass through ChunkFader within that same call. Every
 * injection uses require = 0, so a target that does not match skips that hook instead of failing
 * the load.
 */
package com.brarora.horizon.mixin.client;

import com.brarora.horizon.client.perf.ChunkFader;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererChunkAnimationMixin {

    // Lets ChunkFader replace the fade duration vanilla picks for compiled sections.
    @ModifyVariable(method = "compileSections", at = @At("STORE"), ordinal = 0, require = 0)
    private long genesis$fadeDuration(long vanilla) {
        // ordinal 0 with STORE targets the first long local written in compileSections, and the
        // returned value replaces it before vanilla reads it.
        return ChunkFader.fadeDuration(vanilla);
    }

    @Inject(method = "prepareChunkRenders", at = @At("HEAD"), require = 0)
    private void genesis$beginChunkFrame(org.joml.Matrix4fc modelView, CallbackInfoReturnable<ChunkSectionsToRender> info) {
        // Runs at the head of each prepareChunkRenders call, before the visibility and rise hooks
        // that fire later in that same method.
        ChunkFader.beginFrame();
    }

    @WrapOperation(method = "prepareChunkRenders",
            require = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/chunk/SectionRenderDispatcher$RenderSection;getVisibility(J)F"))
    private float genesis$visibility(SectionRenderDispatcher.RenderSection section, long now, Operation<Float> original) {
        // The original visibility is always computed first, so it can be returned unchanged while
        // the fader is inactive and passed on as the fallback otherwise.
        float vanilla = original.call(section, now);
        if (!ChunkFader.active()) return vanilla;
        // This cast relies on RenderSectionAccessor being applied to RenderSection, and reads that
        // section's upload time and fade duration for ChunkFader.
        RenderSectionAccessor timing = (RenderSectionAccessor) section;
        return ChunkFader.visibility(timing.genesis$uploadedTime(), timing.genesis$fadeDuration(), now, vanilla);
    }

    // Feeds the section's model-view matrix through ChunkFader's rise offset.
    @ModifyArg(method = "prepareChunkRenders",
            index = 0,
            require = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/DynamicUniforms$ChunkSectionInfo;<init>(Lorg/joml/Matrix4fc;IIIFII)V"))
    private Matrix4fc genesis$rise(Matrix4fc modelView) {
        // Index 0 is the Matrix4fc argument of the ChunkSectionInfo constructor, so whatever
        // matrix ChunkFader returns is the one stored for that section.
        return ChunkFader.rise(modelView);
    }
}
