package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for Blaze3D's ByteBufferBuilder: a growable little-endian heap buffer. */
public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;

    public ByteBufferBuilder(int capacity) {
        buffer = ByteBuffer.allocate(Math.max(capacity, 0)).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static ByteBufferBuilder exactlySized(int capacity) {
        return new ByteBufferBuilder(capacity);
    }

    /** The buffer, grown so that the given number of bytes fit from the write position. */
    ByteBuffer reserve(int bytes) {
        if (buffer.remaining() < bytes) {
            ByteBuffer grown = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + bytes))
                    .order(ByteOrder.LITTLE_ENDIAN);
            buffer = grown.put(buffer.flip());
        }
        return buffer;
    }

    ByteBuffer buffer() {
        return buffer;
    }

    @Override
    public void close() {
    }
}
