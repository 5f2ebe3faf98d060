package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.DynamicUniforms;
import net.minecraft.client.renderer.SamplerCache;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** Stand-in for Blaze3D's RenderSystem: one device and the shared helpers, no GPU behind them. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Map<VertexFormat.Mode, AutoStorageIndexBuffer> INDICES = new EnumMap<>(VertexFormat.Mode.class);

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static Matrix4fc getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
        return INDICES.computeIfAbsent(mode, unused -> new AutoStorageIndexBuffer());
    }

    /**
     * Binds nothing here, while the real method sets the shared projection, fog, globals and
     * lighting uniforms on the pass.
     */
    public static void bindDefaultUniforms(RenderPass pass) {
    }

    /** A shared index buffer, grown to the requested index count. */
    public static final class AutoStorageIndexBuffer {
        private GpuBuffer buffer = new GpuBuffer(GpuBuffer.USAGE_INDEX, 0);

        public GpuBuffer getBuffer(int indexCount) {
            // The new buffer stays zero-filled and always uses 4-byte indices; the real one writes
            // the mode's index pattern and picks a 16-bit type while the count fits.
            if (buffer.size() < indexCount * 4L) buffer = new GpuBuffer(GpuBuffer.USAGE_INDEX, indexCount * 4L);
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }
}
