package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/** Stand-in for Blaze3D's GpuDevice: makes in-memory buffers and a command encoder that draws nothing. */
public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    /**
     * The label is ignored and the bytes live on the heap, not on the GPU.
     */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(usage, size);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = new GpuBuffer(usage, data.remaining());
        buffer.data().put(data.duplicate()).flip();
        return buffer;
    }
}
