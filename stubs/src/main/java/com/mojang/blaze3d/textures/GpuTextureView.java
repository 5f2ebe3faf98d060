package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's GpuTextureView. */
public record GpuTextureView(GpuTexture texture) {
}
