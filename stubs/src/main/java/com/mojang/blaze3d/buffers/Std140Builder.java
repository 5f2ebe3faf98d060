package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4fc;
import org.lwjgl.system.MemoryStack;

/** Stand-in for Blaze3D's Std140Builder: lays values out in std140 order into a ByteBuffer. */
public class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    /** The stack is not touched here: the bytes live in a heap buffer. */
    public static Std140Builder onStack(MemoryStack stack, int size) {
        return new Std140Builder(ByteBuffer.allocate(size));
    }

    public ByteBuffer get() {
        return buffer.flip();
    }

    private Std140Builder align(int alignment) {
        buffer.position((buffer.position() + alignment - 1) / alignment * alignment);
        return this;
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16).buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putMat4f(Matrix4fc m) {
        align(16);
        // Float by float: JOML's own buffer writes assume a direct buffer.
        for (float value : m.get(new float[16])) {
            buffer.putFloat(value);
        }
        return this;
    }
}
