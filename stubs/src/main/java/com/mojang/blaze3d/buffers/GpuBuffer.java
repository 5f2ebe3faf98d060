package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

/** Stand-in for Blaze3D's GpuBuffer: a plain in-memory buffer, nothing reaches a GPU. */
public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_WRITE = 2, USAGE_COPY_DST = 8, USAGE_VERTEX = 32, USAGE_INDEX = 64,
            USAGE_UNIFORM = 128;
    private final ByteBuffer data;

    public GpuBuffer(int usage, long size) {
        this.data = ByteBuffer.allocate((int) size);
    }

    public long size() {
        return data.capacity();
    }

    public ByteBuffer data() {
        return data;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    @Override
    public void close() {
    }

    /** A mapped range of a buffer; writes go straight into it. */
    public record MappedView(ByteBuffer data) implements AutoCloseable {
        @Override
        public void close() {
        }
    }
}
