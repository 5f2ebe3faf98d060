package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for Blaze3D's BufferBuilder: writes each vertex's elements into the byte buffer. */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder bytes;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final int start;
    private int vertices;
    private int vertexStart = -1;

    public BufferBuilder(ByteBufferBuilder bytes, VertexFormat.Mode mode, VertexFormat format) {
        this.bytes = bytes;
        this.mode = mode;
        this.format = format;
        this.start = bytes.buffer().position();
    }

    private ByteBuffer at(Element element) {
        int offset = format.getOffset(element);
        // A missing element goes unreported, while the real builder throws when a vertex lacks one
        // of its format's elements.
        if (vertexStart < 0 || offset < 0) return null;
        return bytes.buffer().position(vertexStart + offset);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertexStart = start + vertices * format.getVertexSize();
        bytes.buffer().position(vertexStart);
        bytes.reserve(format.getVertexSize());
        vertices++;
        ByteBuffer out = at(Element.POSITION);
        if (out != null) out.putFloat(x).putFloat(y).putFloat(z);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        ByteBuffer out = at(Element.UV0);
        if (out != null) out.putFloat(u).putFloat(v);
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        ByteBuffer out = at(Element.COLOR);
        if (out != null) out.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
        return this;
    }

    @Override
    public VertexConsumer setLight(int packed) {
        ByteBuffer out = at(Element.UV2);
        if (out != null) out.putShort((short) (packed & 0xFFFF)).putShort((short) (packed >>> 16));
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        ByteBuffer out = at(Element.NORMAL);
        // Values are not clamped to -1..1 here, so 1.5 gives (int) 190.5 = 190, then (byte) 190 =
        // -66; the real builder clamps first.
        if (out != null) out.put((byte) (x * 127)).put((byte) (y * 127)).put((byte) (z * 127)).put((byte) 0);
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        int end = start + vertices * format.getVertexSize();
        ByteBuffer data = bytes.buffer().duplicate().limit(end).position(start).slice().order(ByteOrder.LITTLE_ENDIAN);
        bytes.buffer().position(end);
        return new MeshData(data, new MeshData.DrawState(mode.indexCount(vertices), mode));
    }
}
