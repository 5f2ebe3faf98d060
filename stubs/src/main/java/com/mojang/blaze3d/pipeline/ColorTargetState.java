package com.mojang.blaze3d.pipeline;

/** Stand-in for Blaze3D's ColorTargetState. */
public record ColorTargetState(BlendFunction blend) {
}
