/*
 * Draws an aurora on a fixed half-dome around the camera once per frame after the sky pass. The
 * pipeline is built and stored when pipelines are registered. Each sky frame combines the camera's
 * aurora strength attribute, the current night's activity, the surge at this tick, any override
 * and the intensity setting into one strength, and records it with the activity for the accessors.
 * It stops there if that strength is below the floor; otherwise it builds the dome mesh on first
 * use, caches it, and draws it in one indexed pass with colour, strength, phase, activity and step
 * count packed into the dynamic transform uniforms.
 */
package com.brarora.horizon.client.sky;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.time.GenesisTime;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.HorizonOverrides;
import com.brarora.horizon.sky.HorizonAttributes;
import com.brarora.horizon.weather.AuroraActivity;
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
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * Aurora drawn on a dome over the upper half of the sky, after the sky pass. The curtain shapes
 * themselves are produced by the fragment shader; this class supplies colour, strength, phase
 * and the night's activity level from {@link AuroraActivity}.
 */
public final class AuroraRenderer {
    /**
     * Dome radius in model-view units; since the pipeline neither tests nor writes depth, the
     * radius does not decide what the dome hides or is hidden by.
     */
    private static final float RADIUS = 100.0F;
    /** Column resolution of the dome around the horizon. */
    private static final int SEGMENTS_AROUND = 24;
    /**
     * Rows from the horizon to the zenith, each 90/6 = 15 degrees of pitch; with 24 columns of 15
     * degrees the dome has 144 quads.
     */
    private static final int SEGMENTS_UP = 6;
    /**
     * Floor on the strength after the intensity setting is applied; below it the frame draws
     * nothing.
     */
    private static final float MINIMUM_STRENGTH = 0.01F;
    /**
     * The epoch is taken modulo this before scaling by 0.05, so for a non-negative epoch the phase
     * stays below 60000.
     */
    private static final double PHASE_WRAP = 1.2E06;

    /**
     * Volatile so the accessors see the latest frame's values from any thread; strength and
     * activity are written on every frame that passes the early checks, drawn or not.
     */
    private static volatile float lastStrength;
    private static volatile boolean lastDrawn;

    private static volatile float lastActivity;

    private AuroraRenderer() {
    }

    /**
     * Null until pipeline registration runs; the sky listener returns early while it is null.
     */
    @Nullable
    private static RenderPipeline pipeline;
    @Nullable
    private static GpuBuffer vertexBuffer;
    /**
     * Six indices per quad, 144 × 6 = 864 once the dome is built, and zero before.
     */
    private static int indexCount;

    /** Wall-clock cost of drawing the aurora, per frame. */
    public static final GenesisProfiler.Timer TIMER = GenesisProfiler.timer("aurora", GenesisProfiler.Scope.CLIENT);

    /**
     * The pipeline listener goes on the mod bus and the sky listener on the game bus; the finally
     * block stops the timer even if drawing throws.
     */
    public static void register(final IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, AuroraRenderer::onRegisterPipelines);
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterSky.class, event -> {
            final long started = GenesisProfiler.start();
            try {
                onRenderSky(event);
            } finally {
                GenesisProfiler.stop(TIMER, started);
            }
        });
    }

    private static void onRegisterPipelines(final RegisterRenderPipelinesEvent event) {
        pipeline = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/aurora"))
                .withVertexShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/aurora"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/aurora"))
                // Additive and cull-free, with no depth compare and no depth write.
                .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE)).withCull(false)
                .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
                .withVertexFormat(DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS).build();
        // The field is assigned before registration so the sky listener can read it.
        event.registerPipeline(pipeline);
    }

    private static void onRenderSky(final RenderLevelStageEvent.AfterSky event) {
        final RenderPipeline currentPipeline = pipeline;
        final Minecraft minecraft = Minecraft.getInstance();
        // These early returns leave the last strength, activity and drawn flag as they were in an
        // earlier frame.
        if (currentPipeline == null || minecraft.level == null
                || !HorizonClientConfig.auroraEnabled()) {
            return;
        }
        final float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        final EnvironmentAttributeProbe probe = minecraft.gameRenderer.getMainCamera().attributeProbe();
        final float asked = probe.getValue(HorizonAttributes.AURORA_STRENGTH.get(), partialTick);
        final double epoch = ClientGenesisTime.fractionalTick(partialTick);
        final float activity = AuroraActivity.level(night(epoch));
        final float strength = HorizonOverrides.aurora(AuroraActivity.visible(asked, activity,
                AuroraActivity.surge(epoch)));
        // For example a strength of 0.5 with an intensity setting of 0.5 gives 0.25, which clears
        // the 0.01 floor; with intensity 0.01 it gives 0.005 and the frame is skipped.
        lastStrength = strength * (float) HorizonClientConfig.auroraIntensity();
        lastActivity = activity;
        // Set before the early return, so skipped frames report false.
        lastDrawn = lastStrength >= MINIMUM_STRENGTH;
        if (!lastDrawn) {
            return;
        }
        final int colour = probe.getValue(HorizonAttributes.AURORA_COLOR.get(), partialTick);
        // Wrapped so the float phase keeps its precision over long play sessions.
        final float phase = (float) ((epoch % PHASE_WRAP) * 0.05);
        draw(currentPipeline, event.getModelViewMatrix(), colour, lastStrength, phase, activity);
    }

    /**
     * The night this tick falls in: days shifted by half a day, so each night is counted as one
     * index.
     */
    private static long night(final double epoch) {
        final GenesisTime time = ClientGenesisTime.getTime();
        if (time == null) {
            return 0L;
        }
        final long perDay = time.calendar().ticksPerDay();
        // With 24000 ticks per day, ticks 12000 to 35999 give night 0, and tick 5000 gives (5000 −
        // 12000) floorDiv 24000 = −1; floorDiv keeps negative results on the earlier night where
        // plain division would round toward zero. The cast drops the fractional tick.
        return Math.floorDiv((long) epoch - perDay / 2L, perDay);
    }

    /** Aurora strength computed in the last frame, after gating and the intensity setting. */
    public static float lastStrength() {
        return lastStrength;
    }

    /** Whether the aurora cleared the visibility floor and was drawn in the last frame. */
    public static boolean lastDrawn() {
        return lastDrawn;
    }

    /** This night's activity level. */
    public static float lastActivity() {
        return lastActivity;
    }

    private static void draw(final RenderPipeline currentPipeline, final Matrix4fc modelView, final int colour,
            final float strength, final float phase, final float activity) {
        // Must run before indexCount is read, because the first call is what sets the count.
        final GpuBuffer vertices = vertices();
        final RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        final GpuBuffer indexBuffer = indices.getBuffer(indexCount);
        final GpuTextureView colourTarget = Minecraft.getInstance().getMainRenderTarget().getColorTextureView();
        final GpuTextureView depthTarget = Minecraft.getInstance().getMainRenderTarget().getDepthTextureView();
        // The colour vector carries RGB with the strength as alpha, and the offset vector carries
        // phase, activity and the configured step count for the shader; the texture matrix is
        // identity.
        final GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f(modelView),
                new Vector4f(ARGB.redFloat(colour), ARGB.greenFloat(colour), ARGB.blueFloat(colour), strength),
                new Vector3f(phase, activity, HorizonClientConfig.auroraSteps()), new Matrix4f());
        // Empty clear values mean the pass draws over the sky already in the colour target without
        // clearing it or the depth target.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Genesis aurora",
                colourTarget, OptionalInt.empty(), depthTarget, OptionalDouble.empty())) {
            pass.setPipeline(currentPipeline);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setVertexBuffer(0, vertices);
            pass.setIndexBuffer(indexBuffer, indices.type());
            pass.drawIndexed(0, 0, indexCount, 1);
        }
    }

    /**
     * Builds the dome once, four position vertices per quad into a byte buffer sized exactly for
     * 144 quads, then uploads it to a GPU vertex buffer; the byte buffer and mesh are closed on
     * return, leaving only the GPU buffer.
     */
    private static GpuBuffer vertices() {
        GpuBuffer existing = vertexBuffer;
        if (existing != null) {
            return existing;
        }
        final int quads = SEGMENTS_AROUND * SEGMENTS_UP;
        final int vertexSize = DefaultVertexFormat.POSITION.getVertexSize();
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(quads * 4 * vertexSize)) {
            final BufferBuilder builder = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
            for (int around = 0; around < SEGMENTS_AROUND; around++) {
                final float yaw0 = (float) (around * Math.PI * 2.0 / SEGMENTS_AROUND);
                final float yaw1 = (float) ((around + 1) * Math.PI * 2.0 / SEGMENTS_AROUND);
                for (int up = 0; up < SEGMENTS_UP; up++) {
                    // Only the skyward half: pitch runs from level to straight up in equal rows.
                    final float pitch0 = (float) (up * Math.PI * 0.5 / SEGMENTS_UP);
                    final float pitch1 = (float) ((up + 1) * Math.PI * 0.5 / SEGMENTS_UP);
                    // Corners go bottom-left, top-left, top-right, bottom-right of each cell; with
                    // culling off the winding hides neither side.
                    addVertex(builder, yaw0, pitch0);
                    addVertex(builder, yaw0, pitch1);
                    addVertex(builder, yaw1, pitch1);
                    addVertex(builder, yaw1, pitch0);
                }
            }
            try (MeshData mesh = builder.buildOrThrow()) {
                indexCount = quads * 6;
                existing = RenderSystem.getDevice().createBuffer(() -> "Genesis aurora dome", GpuBuffer.USAGE_VERTEX,
                        mesh.vertexBuffer());
                vertexBuffer = existing;
                return existing;
            }
        }
    }

    private static void addVertex(final BufferBuilder builder, final float yaw, final float pitch) {
        // Maps yaw and pitch onto the sphere: pitch 0 and yaw 0 give (0, 0, 100), and pitch 90
        // degrees gives about (0, 100, 0) for any yaw, so the top row's upper corners meet at one
        // point.
        final float horizontal = Mth.cos(pitch) * RADIUS;
        builder.addVertex(Mth.sin(yaw) * horizontal, Mth.sin(pitch) * RADIUS, Mth.cos(yaw) * horizontal);
    }
}
