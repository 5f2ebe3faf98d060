package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/** Stand-in for Blaze3D's CommandEncoder: passes and copies are accepted and do nothing. */
public class CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colour, OptionalInt clearColour) {
        return new RenderPass();
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colour, OptionalInt clearColour,
            @Nullable GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass();
    }

    public GpuBuffer.MappedView mapBuffer(GpuBuffer buffer, boolean read, boolean write) {
        return new GpuBuffer.MappedView(buffer.data().clear());
    }

    /**
     * Copies nothing, while the real encoder copies the given region from one texture to the
     * other.
     */
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mip, int destX, int destY,
            int sourceX, int sourceY, int width, int height) {
    }
}
