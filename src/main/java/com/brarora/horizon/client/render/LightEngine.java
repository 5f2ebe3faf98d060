/*
 * Supplies a replacement lightmap pipeline and a per-frame block of world-lighting values. The
 * pipeline is built when pipelines are registered. Each frame, prepare uses the mode to decide
 * whether to write fresh values into a ring buffer. pipelineForUpdate and uniforms report the
 * pipeline and buffer only when that write succeeded, so both reflect the latest prepare and
 * should be read after it.
 */
package com.brarora.horizon.client.render;

import com.brarora.horizon.client.HorizonClientConfig;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

import org.jspecify.annotations.Nullable;

/**
 * The world-lighting uniform for the lightmap pass.
 */
public final class LightEngine {

    /**
     * Byte size of three std140 vec4 values of 16 bytes each, matching what write puts in.
     */
    private static final int SIZE = 48;
    private static @Nullable RenderPipeline pipeline;
    /**
     * Created on the first write and advanced before each later one.
     */
    private static @Nullable MappableRingBuffer ring;
    /**
     * Non-null only between a successful prepare and the next prepare; null means vanilla lighting
     * stays in use.
     */
    private static @Nullable GpuBuffer current;

    private LightEngine() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, event -> {
            // A screen-quad pass with an empty vertex format, reading vanilla's lightmap info and
            // this class's lighting block.
            pipeline = RenderPipeline.builder()
                .withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/lightmap"))
                .withVertexShader("core/screenquad")
                .withFragmentShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/lightmap"))
                .withUniform("LightmapInfo", UniformType.UNIFORM_BUFFER)
                .withUniform("GenesisLighting", UniformType.UNIFORM_BUFFER)
                .withVertexFormat(DefaultVertexFormat.EMPTY, VertexFormat.Mode.TRIANGLES)
                .build();
            event.registerPipeline(pipeline);
        });
    }

    /**
     * Falls back to VANILLA when lighting is disallowed or the config cannot be read yet, which it
     * signals by throwing IllegalStateException.
     */
    public static LightEngineMode mode() {
        if (!RenderCompat.allowed(RenderCompat.Feature.LIGHTING)) {
            return LightEngineMode.VANILLA;
        }
        try {
            return HorizonClientConfig.LIGHT_ENGINE.get();
        } catch (IllegalStateException notLoadedYet) {
            return LightEngineMode.VANILLA;
        }
    }

    /** Stages this frame's uniforms; idle frames drop the override and vanilla takes over. */
    public static void prepare(boolean updating) {
        // Resetting first means a skipped frame or a failed write leaves no override behind.
        current = null;
        LightEngineMode mode = mode();
        if (!updating || pipeline == null || mode == LightEngineMode.VANILLA) {
            return;
        }
        try {
            current = write(mode);
        } catch (RuntimeException failure) {
            // The failure is reported, and current stays null, so this frame uses vanilla
            // lighting.
            RenderCompat.fail(RenderCompat.Feature.LIGHTING, failure);
        }
    }

    /**
     * A null result tells the caller to keep the vanilla lightmap pipeline.
     */
    public static @Nullable RenderPipeline pipelineForUpdate() {
        return current == null ? null : pipeline;
    }

    public static @Nullable GpuBuffer uniforms() {
        return current;
    }

    private static GpuBuffer write(LightEngineMode mode) {
        MappableRingBuffer buffers = ring;
        if (buffers == null) {
            buffers = new MappableRingBuffer(() -> "Genesis lighting", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, SIZE);
            ring = buffers;
        }
        // The ring rotates before currentBuffer is read, so each frame maps the next buffer in the
        // ring.
        buffers.rotate();
        float strength = mode.strength();
        // CINEMATIC takes the larger constants. BALANCED, for example, writes strength 0.6, then
        // (0.03, 0.55, 0.028, 0.6), then (0.03, 0.04, 0.07, 0.55).
        boolean full = mode == LightEngineMode.CINEMATIC;
        GpuBuffer target = buffers.currentBuffer();
        // Maps the buffer for writing only; closing the view unmaps it before the buffer is
        // returned.
        try (GpuBuffer.MappedView mapped = RenderSystem.getDevice().createCommandEncoder().mapBuffer(target, false, true)) {
            Std140Builder.intoBuffer(mapped.data())
                .putVec4(1.0F, 0.72F, 0.38F, strength)
                .putVec4(0.03F, full ? 1.0F : 0.55F, full ? 0.045F : 0.028F, full ? 1.0F : 0.6F)
                .putVec4(0.03F, 0.04F, 0.07F, full ? 1.0F : 0.55F);
        }
        return target;
    }
}
