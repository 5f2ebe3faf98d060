package com.mojang.blaze3d.pipeline;

/** Stand-in for Blaze3D's TextureTarget. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth) {
        super(label, width, height, useDepth);
    }
}
