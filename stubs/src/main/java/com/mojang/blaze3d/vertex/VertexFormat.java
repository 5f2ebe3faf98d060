package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Stand-in for Blaze3D's VertexFormat: the elements of a vertex and their byte offsets. */
public class VertexFormat {
    private final int[] offsets = new int[Element.values().length];
    private final int vertexSize;

    VertexFormat(Element... elements) {
        Arrays.fill(offsets, -1);
        int size = 0;
        for (Element element : elements) {
            offsets[element.ordinal()] = size;
            size += element.size;
        }
        vertexSize = size;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    /** Byte offset of the element in a vertex, or -1 when the format lacks it. */
    public int getOffset(Element element) {
        return offsets[element.ordinal()];
    }

    public GpuBuffer uploadImmediateVertexBuffer(ByteBuffer data) {
        // A new buffer is made on each call, while the real format reuses one buffer and grows it
        // when needed.
        return RenderSystem.getDevice().createBuffer(() -> "Immediate vertices", GpuBuffer.USAGE_VERTEX, data);
    }

    public enum Element {
        POSITION(12), COLOR(4), UV0(8), UV2(4), NORMAL(4);

        final int size;

        Element(int size) {
            this.size = size;
        }
    }

    public enum Mode {
        TRIANGLES, QUADS;

        public int indexCount(int vertices) {
            return this == QUADS ? vertices / 4 * 6 : vertices;
        }
    }

    public enum IndexType {
        INT
    }
}
