package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/** Stand-in for Blaze3D's MeshData: the built vertex bytes and how to draw them. */
public class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;
    private final DrawState drawState;

    MeshData(ByteBuffer vertexBuffer, DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() {
        return vertexBuffer;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
    }

    public record DrawState(int indexCount, VertexFormat.Mode mode) {
    }
}
