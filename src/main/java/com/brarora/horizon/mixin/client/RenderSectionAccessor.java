/*
 * Exposes RenderSection's uploadedTime and fadeDuration fields, so the chunk animation mixin can
 * cast a section and read its fade timing.
 */
package com.brarora.horizon.mixin.client;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SectionRenderDispatcher.RenderSection.class)
public interface RenderSectionAccessor {

    @Accessor("uploadedTime")
    long genesis$uploadedTime();

    @Accessor("fadeDuration")
    long genesis$fadeDuration();
}
