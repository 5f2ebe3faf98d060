/*
 * Draws the current comet, either the year's CometCalendar apparition or a fixed demonstration
 * comet, as an additively blended ribbon after the overworld sky. register adds two listeners: one
 * creates and registers the render pipeline, and the other runs render each frame under a profiler
 * timer and hands runtime failures to RenderCompat. render sets the brightness, dims it by star
 * brightness, and builds a head/tail/side frame in star space with the tail pointing away from the
 * sun. It packs that frame into SHAPE and draws one lazily built vertex strip that is cached
 * across frames. Static scratch matrices and vectors are shared by every render call.
 */
package com.brarora.horizon.client.sky;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.time.GenesisTime;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.render.RenderCompat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * The comet streak: the current {@link CometCalendar} apparition, drawn after the sky in the
 * overworld and dimmed with the star brightness.
 *
 * <p>The streak is a ribbon in the star frame, so it turns with the sky like any star; its tail
 * points away from the sun. {@link #demonstrate()} shows a fixed comet for a while.
 */
public final class CometSky {

    public static final GenesisProfiler.Timer TIMER = GenesisProfiler.timer("comet", GenesisProfiler.Scope.CLIENT);

    /**
     * Number of quads along the ribbon; strip() builds four vertices for each, and the same count
     * is passed to SkyDraw.draw.
     */
    private static final int SEGMENTS = 14;
    /** How far the ribbon reaches behind the head, in ribbon units. */
    private static final float HEAD_MARGIN = 0.12F;
    /**
     * 300,000 ms, five minutes of wall-clock time.
     */
    private static final long DEMO_MILLIS = 300_000L;

    /**
     * Stays null until the pipeline registration event fires; render returns early while it is
     * null.
     */
    @Nullable private static RenderPipeline pipeline;
    /**
     * Built on first use by strip() and reused after that.
     */
    @Nullable private static GpuBuffer strip;
    /**
     * Wall-clock deadline in millis; at its default 0, the current time is always later, so no
     * demo shows.
     */
    private static long demoUntil;
    /**
     * Volatile, so a read from another thread sees the value written by the latest frame.
     */
    private static volatile float lastBrightness;

    /**
     * Scratch objects rewritten by each render call instead of being allocated per frame.
     */
    private static final Matrix4f POSE = new Matrix4f();
    private static final Matrix4f STAR_ROTATION = new Matrix4f();
    private static final Matrix4f SHAPE = new Matrix4f();
    private static final Matrix4f IDENTITY = new Matrix4f();
    private static final Vector3f SUN = new Vector3f();
    private static final Vector3f HEAD = new Vector3f();
    private static final Vector3f TAIL = new Vector3f();
    private static final Vector3f SIDE = new Vector3f();
    private static final Vector3f OFFSET = new Vector3f();
    private static final Vector4f MODULATOR = new Vector4f();
    private static final Vector4f COLUMN = new Vector4f();

    private CometSky() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, event -> {
            pipeline = SkyDraw.pipeline("comet", "comet", "comet", BlendFunction.ADDITIVE, DefaultVertexFormat.POSITION);
            event.registerPipeline(pipeline);
        });
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterSky.class, event -> {
            long started = GenesisProfiler.start();
            try {
                render(event);
            } catch (RuntimeException failure) {
                RenderCompat.fail(RenderCompat.Feature.SKY, failure);
            } finally {
                GenesisProfiler.stop(TIMER, started);
            }
        });
    }

    /** Shows a fixed full-brightness comet for the next five minutes of real time. */
    public static void demonstrate() {
        demoUntil = System.currentTimeMillis() + DEMO_MILLIS;
    }

    /** The comet's brightness in the last frame, 0 when none was visible. */
    public static float lastBrightness() {
        return lastBrightness;
    }

    private static void render(RenderLevelStageEvent.AfterSky event) {
        // Reset first, so every early return below reports that no comet is visible.
        lastBrightness = 0.0F;
        RenderPipeline current = pipeline;
        Minecraft minecraft = Minecraft.getInstance();
        SkyRenderState sky = event.getLevelRenderState().skyRenderState;
        GenesisTime time = ClientGenesisTime.getTime();
        if (current == null || minecraft.level == null || time == null
                || sky.skybox != DimensionType.Skybox.OVERWORLD) {
            return;
        }
        if (!RenderCompat.on(HorizonClientConfig.COMETS)
                || !RenderCompat.allowed(RenderCompat.Feature.SKY)) {
            return;
        }

        // Fractional day, so motion is smooth within a day: day 40 at progress 0.5 gives 40.5.
        double day = time.dayOfYear() + time.dayProgress();
        float brightness;
        double ra;
        double dec;
        float tail;
        int curve;
        // The demo overrides the calendar with fixed values and full brightness until demoUntil
        // passes.
        if (System.currentTimeMillis() < demoUntil) {
            brightness = 1.0F;
            ra = 18.0;
            dec = 45.0;
            tail = 0.42F;
            curve = 1;
        } else {
            // The calendar is deterministic per year and returns null for years without a comet.
            CometCalendar.Apparition comet = CometCalendar.of(time.year(), time.calendar().daysPerYear());
            if (comet == null) {
                return;
            }
            brightness = comet.brightness(day);
            ra = comet.raOn(day);
            dec = comet.decDegrees();
            tail = comet.tailOn(day);
            curve = comet.curve();
        }

        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        EnvironmentAttributeProbe probe = minecraft.gameRenderer.getMainCamera().attributeProbe();
        float stars = probe.getValue(EnvironmentAttributes.STAR_BRIGHTNESS, partialTick);
        // Star brightness is scaled by 2.6 and capped at 1: 0.2 gives 0.52, and anything from
        // about 0.385 up gives full brightness.
        brightness *= Math.clamp(stars * 2.6F, 0.0F, 1.0F);
        if (brightness < 0.01F) {
            return;
        }
        lastBrightness = brightness;

        float starAngle = probe.getValue(EnvironmentAttributes.STAR_ANGLE, partialTick) * Mth.DEG_TO_RAD;
        // The star pose over an identity base is inverted, so it maps sky directions into the star
        // frame where catalogue positions live.
        CelestialSky.starPose(STAR_ROTATION, IDENTITY, starAngle).invert();
        CelestialSky.direction(sky.sunAngle, SUN);
        STAR_ROTATION.transformDirection(SUN);
        float[] head = StarCatalog.direction(ra, dec);
        HEAD.set(head[0], head[1], head[2]);
        // The tail starts as the anti-sun direction and has its component along HEAD removed,
        // which leaves it perpendicular to the head.
        TAIL.set(SUN).negate();
        TAIL.fma(-TAIL.dot(HEAD), HEAD);
        // When the sun lies almost in line with the head, no perpendicular tail direction remains,
        // so the frame is skipped.
        if (TAIL.lengthSquared() < 1.0e-6F) {
            return;
        }
        TAIL.normalize();
        // SIDE completes the frame as the cross product of head and tail.
        HEAD.cross(TAIL, SIDE).normalize();

        // Columns hold the head, tail and side axes; the fourth row carries the tail length in
        // column 0 and 32% of it in column 2, with zeros elsewhere.
        SHAPE.zero();
        SHAPE.setColumn(0, COLUMN.set(HEAD.x, HEAD.y, HEAD.z, tail));
        SHAPE.setColumn(1, COLUMN.set(TAIL.x, TAIL.y, TAIL.z, 0.0F));
        SHAPE.setColumn(2, COLUMN.set(SIDE.x, SIDE.y, SIDE.z, tail * 0.32F));
        CelestialSky.starPose(POSE, event.getModelViewMatrix(), starAngle);
        // Milliseconds are wrapped to one hour before dividing, so seconds stays in 0..3600 and
        // keeps float precision.
        float seconds = (System.nanoTime() / 1_000_000L % 3_600_000L) / 1000.0F;
        // Alpha is the comet brightness times the sky's rain brightness; the offset carries the
        // curve sign and the seconds.
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(
                POSE, MODULATOR.set(1.0F, 1.0F, 1.0F, brightness * sky.rainBrightness),
                OFFSET.set(curve, seconds, 0.0F), SHAPE);
        SkyDraw.draw("Genesis comet", current, strip(), SEGMENTS, transforms);
    }

    /** The unit ribbon in tail space: [-HEAD_MARGIN, 1] by [-1, 1]. */
    private static GpuBuffer strip() {
        GpuBuffer existing = strip;
        if (existing != null) {
            return existing;
        }
        int vertexSize = DefaultVertexFormat.POSITION.getVertexSize();
        // Sized exactly for four position vertices per segment.
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(4 * SEGMENTS * vertexSize)) {
            BufferBuilder builder = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
            for (int segment = 0; segment < SEGMENTS; segment++) {
                // The segments span -HEAD_MARGIN to 1 in equal steps: with 14 segments each step
                // is 1.12/14 = 0.08, so segment 0 starts at -0.12 and segment 13 ends at 1.0.
                float a0 = -HEAD_MARGIN + (1.0F + HEAD_MARGIN) * segment / SEGMENTS;
                float a1 = -HEAD_MARGIN + (1.0F + HEAD_MARGIN) * (segment + 1) / SEGMENTS;
                builder.addVertex(a0, -1.0F, 0.0F);
                builder.addVertex(a0, 1.0F, 0.0F);
                builder.addVertex(a1, 1.0F, 0.0F);
                builder.addVertex(a1, -1.0F, 0.0F);
            }
            try (MeshData mesh = builder.buildOrThrow()) {
                // The finished mesh is uploaded once into a GPU vertex buffer and cached in strip.
                strip = RenderSystem.getDevice()
                        .createBuffer(() -> "Genesis comet strip", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, mesh.vertexBuffer());
                return strip;
            }
        }
    }
}
