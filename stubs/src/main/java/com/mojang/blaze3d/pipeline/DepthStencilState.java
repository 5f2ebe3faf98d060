package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

/** Stand-in for Blaze3D's DepthStencilState. */
public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
