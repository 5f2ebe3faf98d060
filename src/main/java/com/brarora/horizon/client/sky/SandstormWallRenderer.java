/*
 * Draws a ring-shaped band of quads around the camera, blended translucently over the sky after
 * the sky stage, while a sandstorm is approaching and the player stands in a biome where
 * sandstorms occur. The mesh is built on the first draw and reused from then on. Each frame only
 * the uniforms change: the sand colour with its alpha set to a density made from storm strength,
 * approach progress and config, plus a phase clock, the approach value and an angle taken from the
 * wind. Until the pipeline has been registered, the render handler does nothing.
 */
package com.brarora.horizon.client.sky;

import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.atmosphere.WindField;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.effects.DryBiomes;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * The swirling wall of an approaching sandstorm, drawn as a band ring around
 * the sky after the sky pass.
 *
 * <p>Built like {@link StarField}: one quad band, one dedicated pipeline,
 * drawn AfterSky. Its density follows the storm's strength, fading in at the
 * start of the approach and out near its end.
 */
public final class SandstormWallRenderer {

    private SandstormWallRenderer() {}

    /**
     * Distance of the band from the origin of model-view space; since the depth test always
     * passes, only its direction from the camera matters.
     */
    private static final float RADIUS = 100f;
    /**
     * 48 segments around by 10 up gives 480 quads, which is 1920 vertices and 2880 indices.
     */
    private static final int SEGMENTS_AROUND = 48;
    private static final int SEGMENTS_UP = 10;
    /** Band elevation range in radians, from below the horizon to past overhead. */
    private static final float BAND_BOTTOM = -0.35f;
    /**
     * The 1.65 radian span is split into SEGMENTS_UP bands of 0.165 radians each.
     */
    private static final float BAND_TOP = 1.30f;
    /**
     * Below this density the wall is skipped for the frame, though lastStrength still holds the
     * small value.
     */
    private static final float MINIMUM_STRENGTH = 0.01f;
    /**
     * Fractions of the approach: the wall fades in over 0 to 0.15 and fades out over 0.85 to 1.
     */
    private static final float FADE_IN = 0.15f;
    private static final float FADE_OUT = 0.85f;

    /**
     * Set only by onRegisterPipelines, so it stays null until the pipeline event has fired.
     */
    private static @Nullable RenderPipeline pipeline;
    /**
     * Built lazily by vertices() and kept for the life of the class; indexCount is written
     * alongside it.
     */
    private static @Nullable GpuBuffer vertexBuffer;
    private static int indexCount;

    private static float lastStrength;

    public static void register(final IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class,
                SandstormWallRenderer::onRegisterPipelines);
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterSky.class,
                SandstormWallRenderer::onRenderSky);
    }

    /** The wall density computed on the last sky frame. */
    public static float lastStrength() {
        return lastStrength;
    }

    private static void onRegisterPipelines(final RegisterRenderPipelinesEvent event) {
        pipeline = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/sandstorm_wall"))
                .withVertexShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/sandstorm_wall"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/sandstorm_wall"))
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .withCull(false)
                // Always passes the depth test and writes no depth.
                .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
                .withVertexFormat(DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS)
                .build();
        event.registerPipeline(pipeline);
    }

    private static void onRenderSky(final RenderLevelStageEvent.AfterSky event) {
        // Reads the static into a local once, so the null check and the draw use the same value.
        RenderPipeline active = pipeline;
        Minecraft minecraft = Minecraft.getInstance();
        // Reset first, so every early return reports zero density.
        lastStrength = 0f;
        if (active == null || minecraft.level == null || minecraft.player == null) return;
        if (!ClientSandstorm.isApproaching()) return;
        if (!DryBiomes.hasSandstorms(minecraft.level.getBiome(minecraft.player.blockPosition()))) {
            return;
        }

        float approach = ClientSandstorm.approach();
        // Worked example: strength 0.8, approach 0.075 and config density 1 give 0.8 × 0.5 × 1 × 1
        // = 0.4; at approach 0.925 the fade-out term is 1 − 0.5, which also halves it.
        float strength = ClientSandstorm.strength()
                * Mth.clamp(approach / FADE_IN, 0f, 1f)
                * (1f - Mth.clamp((approach - FADE_OUT) / (1f - FADE_OUT), 0f, 1f))
                * (float) HorizonClientConfig.SANDSTORM_DENSITY.getAsDouble();
        // Stored before the threshold check, so readers can see values under MINIMUM_STRENGTH.
        lastStrength = strength;
        if (strength < MINIMUM_STRENGTH) return;

        Vec3 wind = WindField.direction(minecraft.level);
        // Angle in the XZ plane of the reversed wind vector; for example, wind along +Z gives
        // atan2(−1, −0) = −π/2.
        float windAngle = (float) Math.atan2(-wind.z, -wind.x);
        // Game time wraps at 1,200,000 ticks so the float keeps sub-tick precision; the partial
        // tick smooths motion between ticks, and the sum is scaled by 0.05.
        float phase = (minecraft.level.getGameTime() % 1_200_000L
                + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false)) * 0.05f;
        draw(active, event.getModelViewMatrix(), sandColour(minecraft),
                strength, phase, approach, windAngle);
    }

    private static int sandColour(final Minecraft minecraft) {
        // One colour for badlands biomes at the player's block and another everywhere else.
        return minecraft.level.getBiome(minecraft.player.blockPosition()).is(Tags.Biomes.IS_BADLANDS)
                ? 0xB86A42 : 0xC9A26E;
    }

    private static void draw(final RenderPipeline pipeline, final Matrix4fc modelViewMatrix,
                             final int colour, final float strength, final float phase,
                             final float approach, final float windAngle) {
        // vertices() must run before getBuffer, because it is what sets indexCount on the first
        // frame.
        GpuBuffer vertices = vertices();
        RenderSystem.AutoStorageIndexBuffer shapeIndex =
                RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        GpuBuffer indices = shapeIndex.getBuffer(indexCount);

        GpuTextureView colourTarget = Minecraft.getInstance().getMainRenderTarget().getColorTextureView();
        GpuTextureView depthTarget = Minecraft.getInstance().getMainRenderTarget().getDepthTextureView();
        // The colour's RGB channels are packed with the density as alpha, and the shader's three
        // extra values are phase, approach and wind angle.
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(
                new Matrix4f(modelViewMatrix),
                new Vector4f(ARGB.redFloat(colour), ARGB.greenFloat(colour),
                        ARGB.blueFloat(colour), strength),
                new Vector3f(phase, approach, windAngle),
                new Matrix4f());

        // Empty clear values mean the pass draws over the existing colour and depth rather than
        // clearing them.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Genesis sandstorm wall", colourTarget,
                        OptionalInt.empty(), depthTarget, OptionalDouble.empty())) {
            pass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setVertexBuffer(0, vertices);
            pass.setIndexBuffer(indices, shapeIndex.type());
            pass.drawIndexed(0, 0, indexCount, 1);
        }
    }

    /** POSITION quad ring around the sky; built once. */
    private static GpuBuffer vertices() {
        if (vertexBuffer != null) return vertexBuffer;

        int quads = SEGMENTS_AROUND * SEGMENTS_UP;
        int vertexSize = DefaultVertexFormat.POSITION.getVertexSize();
        // Sized exactly for 480 quads of four POSITION vertices each.
        try (ByteBufferBuilder allocator = ByteBufferBuilder.exactlySized(quads * 4 * vertexSize)) {
            BufferBuilder builder = new BufferBuilder(allocator, VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION);
            for (int ring = 0; ring < SEGMENTS_AROUND; ring++) {
                float azimuth0 = (float) (Math.PI * 2.0 * ring / SEGMENTS_AROUND);
                float azimuth1 = (float) (Math.PI * 2.0 * (ring + 1) / SEGMENTS_AROUND);
                for (int band = 0; band < SEGMENTS_UP; band++) {
                    // For example, band 0 runs from elevation −0.35 to −0.185 radians.
                    float elevation0 = Mth.lerp((float) band / SEGMENTS_UP, BAND_BOTTOM, BAND_TOP);
                    float elevation1 = Mth.lerp((float) (band + 1) / SEGMENTS_UP, BAND_BOTTOM, BAND_TOP);
                    addVertex(builder, azimuth0, elevation0);
                    addVertex(builder, azimuth0, elevation1);
                    addVertex(builder, azimuth1, elevation1);
                    addVertex(builder, azimuth1, elevation0);
                }
            }
            try (MeshData mesh = builder.buildOrThrow()) {
                // Six indices per quad from the shared sequential QUADS index buffer: 480 × 6 =
                // 2880.
                indexCount = quads * 6;
                vertexBuffer = RenderSystem.getDevice().createBuffer(
                        () -> "Genesis sandstorm band", GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
            }
        }
        return vertexBuffer;
    }

    private static void addVertex(final BufferBuilder builder,
                                  final float azimuth, final float elevation) {
        // Spherical to Cartesian conversion at RADIUS; azimuth 0 and elevation 0 give (100, 0, 0).
        float horizontal = Mth.cos(elevation) * RADIUS;
        builder.addVertex(Mth.cos(azimuth) * horizontal,
                Mth.sin(elevation) * RADIUS,
                Mth.sin(azimuth) * horizontal);
    }
}
