package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.jspecify.annotations.Nullable;

/** Stand-in for Blaze3D's RenderPass: every call is accepted and draws nothing. */
public class RenderPass implements AutoCloseable {
    public void setPipeline(RenderPipeline pipeline) {
    }

    public void setUniform(String name, GpuBuffer buffer) {
    }

    public void setUniform(String name, GpuBufferSlice slice) {
    }

    public void bindTexture(String name, @Nullable GpuTextureView texture, @Nullable GpuSampler sampler) {
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
    }

    /**
     * Nothing is checked here, while the real pass refuses to draw when the pipeline, a uniform, a
     * sampler or a buffer is missing.
     */
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instances) {
    }

    public void draw(int firstVertex, int vertexCount) {
    }

    @Override
    public void close() {
    }
}
