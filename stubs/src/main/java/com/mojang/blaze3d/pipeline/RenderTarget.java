package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

/** Stand-in for Blaze3D's RenderTarget: sized colour and depth textures that hold no pixels. */
public abstract class RenderTarget {
    public int width;
    public int height;
    protected @Nullable GpuTexture colorTexture;
    protected @Nullable GpuTexture depthTexture;

    protected RenderTarget(String label, int width, int height, boolean useDepth) {
        this.width = width;
        this.height = height;
        colorTexture = new GpuTexture(label + " / Color", width, height);
        depthTexture = useDepth ? new GpuTexture(label + " / Depth", width, height) : null;
    }

    public @Nullable GpuTexture getColorTexture() {
        return colorTexture;
    }

    public @Nullable GpuTextureView getColorTextureView() {
        return colorTexture == null ? null : colorTexture.view();
    }

    public @Nullable GpuTextureView getDepthTextureView() {
        return depthTexture == null ? null : depthTexture.view();
    }

    /**
     * Only drops the references, where Blaze3D's destroyBuffers closes both textures first.
     */
    public void destroyBuffers() {
        colorTexture = null;
        depthTexture = null;
    }
}
