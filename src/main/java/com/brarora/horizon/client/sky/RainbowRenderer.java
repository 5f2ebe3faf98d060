/*
 * Draws the rainbow each frame after the sky, as one additive pass over a fixed cone mesh. The
 * pipeline is built when the mod bus registers pipelines, and drawing is skipped until that has
 * happened. Each frame, onRenderSky takes the strength from ClientRainbow, fades it by rain,
 * stores it for lastStrength, aims the cone using the sun angle and the sky's axis tilt, and hands
 * the pose and strength to draw. The vertex buffer is built on the first draw and reused after
 * that.
 */
package com.brarora.horizon.client.sky;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.weather.ClientRainbow;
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
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * The rainbow: a cone of quads around the point opposite the sun, coloured by the
 * {@code genesis_horizon:core/rainbow} shader.
 */
public final class RainbowRenderer {
    /** Angular radius of the cone around the point opposite the sun, in degrees. */
    private static final float SPAN_DEGREES = 58.0F;

    /**
     * Every cone vertex lies on a sphere of this radius around the camera, because addVertex
     * scales both the axial and outward parts by it.
     */
    private static final float RADIUS = 100.0F;

    /** Quads around the cone. */
    private static final int SEGMENTS_AROUND = 64;

    /** Quads from the cone's axis out to its rim. */
    private static final int RINGS = 10;

    /** Below this strength nothing is drawn. */
    private static final float MINIMUM = 0.004F;

    /**
     * Stays null until onRegisterPipelines runs; onRenderSky reads it into a local and skips the
     * frame while it is null.
     */
    private static @Nullable RenderPipeline pipeline;
    /**
     * Set together with indexCount in vertices() on the first draw; both stay the same from then
     * on.
     */
    private static @Nullable GpuBuffer vertexBuffer;
    private static int indexCount;

    /**
     * Written on the render thread every frame and readable from other threads through
     * lastStrength().
     */
    private static volatile float lastStrength;

    private RainbowRenderer() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, RainbowRenderer::onRegisterPipelines);
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterSky.class, RainbowRenderer::onRenderSky);
    }

    public static float lastStrength() {
        return lastStrength;
    }

    private static void onRegisterPipelines(RegisterRenderPipelinesEvent event) {
        // Additive, with depth that always passes: the band is light laid over the sky.
        pipeline = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/rainbow"))
                .withVertexShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/rainbow"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/rainbow"))
                .withColorTargetState(new ColorTargetState(BlendFunction.OVERLAY))
                .withCull(false)
                .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
                .withVertexFormat(DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS)
                .build();

        event.registerPipeline(pipeline);
    }

    private static void onRenderSky(RenderLevelStageEvent.AfterSky event) {
        RenderPipeline current = pipeline;
        Minecraft minecraft = Minecraft.getInstance();
        // Cleared first so that each early return below reports zero for this frame.
        lastStrength = 0.0F;
        if (current == null
                || minecraft.level == null
                || !HorizonClientConfig.RAINBOWS.getAsBoolean()
                || !minecraft.level.dimensionType().hasSkyLight()) {
            return;
        }

        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // Rain fades it: a rain level of 0.25 gives a factor of 1 - 0.5 = 0.5, and any level of
        // 0.5 or more gives 0.
        float strength = ClientRainbow.strength(ClientGenesisTime.fractionalTick(partialTick));

        // Fades out as the rain sets in.
        strength *= 1.0F - Mth.clamp(minecraft.level.getRainLevel(partialTick) * 2.0F, 0.0F, 1.0F);
        lastStrength = strength;
        // A strength below MINIMUM is still recorded in lastStrength but is not drawn.
        if (strength < MINIMUM) {
            return;
        }

        // The sun angle arrives in degrees. Adding PI turns the cone's axis half a turn past the
        // sun's angle, after the same tilt and quarter turn about Y.
        float sunAngle = minecraft.gameRenderer.getMainCamera().attributeProbe().getValue(EnvironmentAttributes.SUN_ANGLE, partialTick) * (Mth.DEG_TO_RAD);
        Matrix4f pose = new Matrix4f(event.getModelViewMatrix())
                .rotateX(CelestialSky.axisTilt())
                .rotateY(-Mth.HALF_PI)
                .rotateX(sunAngle + Mth.PI);

        draw(current, pose, strength);
    }

    /**
     * Draws into the main colour and depth targets without clearing either. The colour is white
     * with alpha set to the strength, and the shader does the colouring.
     */
    private static void draw(RenderPipeline current, Matrix4f pose, float strength) {
        // Must run before getBuffer below, since indexCount is still 0 until the first call to
        // vertices() sets it.
        GpuBuffer vertices = vertices();
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        GpuBuffer indexBuffer = indices.getBuffer(indexCount);
        GpuTextureView colourTarget = Minecraft.getInstance().getMainRenderTarget().getColorTextureView();
        GpuTextureView depthTarget = Minecraft.getInstance().getMainRenderTarget().getDepthTextureView();
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
                .writeTransform(pose, new Vector4f(1.0F, 1.0F, 1.0F, strength), new Vector3f(), new Matrix4f());

        try (RenderPass pass = RenderSystem.getDevice()
                .createCommandEncoder()
                .createRenderPass(
                        () -> "Genesis rainbow", colourTarget, OptionalInt.empty(), depthTarget, OptionalDouble.empty())) {
            pass.setPipeline(current);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setVertexBuffer(0, vertices);
            pass.setIndexBuffer(indexBuffer, indices.type());
            pass.drawIndexed(0, 0, indexCount, 1);
        }
    }

    private static GpuBuffer vertices() {
        GpuBuffer existing = vertexBuffer;
        if (existing != null) {
            return existing;
        }

        // 64 segments × 10 rings gives 640 quads, which is 2560 vertices and an indexCount of
        // 3840.
        int quads = SEGMENTS_AROUND * RINGS;
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(quads * 4 * DefaultVertexFormat.POSITION.getVertexSize())) {
            BufferBuilder builder = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);

            float span = SPAN_DEGREES * (Mth.DEG_TO_RAD);
            for (int around = 0; around < SEGMENTS_AROUND; around++) {
                // The last segment ends at exactly 2π, which closes the ring back onto azimuth 0.
                float azimuth0 = (float) (around * 2.0 * Math.PI / SEGMENTS_AROUND);
                float azimuth1 = (float) ((around + 1) * 2.0 * Math.PI / SEGMENTS_AROUND);
                for (int ring = 0; ring < RINGS; ring++) {
                    // Rings step out from pitch 0 on the axis to the full 58° rim, 5.8° apart.
                    float pitch0 = span * ring / RINGS;
                    float pitch1 = span * (ring + 1) / RINGS;
                    // Corners go around each quad in order (inner, outer, outer, inner), which
                    // QUADS mode expects. Culling is off, so the winding direction does not
                    // matter.
                    addVertex(builder, azimuth0, pitch0);
                    addVertex(builder, azimuth0, pitch1);
                    addVertex(builder, azimuth1, pitch1);
                    addVertex(builder, azimuth1, pitch0);
                }
            }

            try (MeshData mesh = builder.buildOrThrow()) {
                // Six indices per quad, because the sequential quad index buffer splits each quad
                // into two triangles.
                indexCount = quads * 6;
                GpuBuffer created = RenderSystem.getDevice()
                        .createBuffer(() -> "Genesis rainbow cone", GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
                vertexBuffer = created;
                return created;
            }
        }
    }

    /** {@code pitch} is the angle away from the cone's axis, {@code azimuth} the angle around it. */
    private static void addVertex(BufferBuilder builder, float azimuth, float pitch) {
        // At pitch 0 the vertex sits on the axis at (0, 100, 0). At the 58° rim, outward is about
        // 84.8 and the height is about 53.0.
        float outward = Mth.sin(pitch) * RADIUS;
        builder.addVertex(Mth.sin(azimuth) * outward, Mth.cos(pitch) * RADIUS, Mth.cos(azimuth) * outward);
    }
}
