/*
 * Cycles three buffers without fences, where vanilla waits for the GPU before reusing one.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

/** Stand-in for Minecraft's MappableRingBuffer: a few buffers used in turn, frame by frame. */
public class MappableRingBuffer implements AutoCloseable {
    private final GpuBuffer[] buffers = new GpuBuffer[3];
    private int current;

    public MappableRingBuffer(Supplier<String> label, int usage, int size) {
        for (int i = 0; i < buffers.length; i++) buffers[i] = RenderSystem.getDevice().createBuffer(label, usage, size);
    }

    public GpuBuffer currentBuffer() {
        return buffers[current];
    }

    public void rotate() {
        current = (current + 1) % buffers.length;
    }

    @Override
    public void close() {
        for (GpuBuffer buffer : buffers) buffer.close();
    }
}
