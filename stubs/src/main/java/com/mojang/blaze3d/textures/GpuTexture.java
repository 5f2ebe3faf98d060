package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's GpuTexture: a handle with no pixels behind it. */
public class GpuTexture implements AutoCloseable {
    private final GpuTextureView view = new GpuTextureView(this);

    public GpuTexture(String label, int width, int height) {
    }

    public GpuTextureView view() {
        return view;
    }

    @Override
    public void close() {
    }
}
