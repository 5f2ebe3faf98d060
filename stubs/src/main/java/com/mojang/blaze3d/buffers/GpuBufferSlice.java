package com.mojang.blaze3d.buffers;

/** Stand-in for Blaze3D's GpuBufferSlice. */
public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
