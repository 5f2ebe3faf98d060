/*
 * Draws a fixed field of star quads on a sphere around the camera in place of vanilla's stars,
 * when the config enables it and the dimension has skylight. The mesh is generated from a seeded
 * random source, so each build with the same density yields the same stars, and it is rebuilt only
 * when STAR_DENSITY changes. Each star stores its brightness in vertex alpha and its twinkle
 * phase, rate and amplitude in the normal attribute. Each frame the handler reads star brightness
 * and angle from the camera's attribute probe, rotates the model-view matrix and draws the whole
 * field in one pass with overlay blending.
 */
package com.brarora.horizon.client.sky;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.horizon.client.HorizonClientConfig;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * A star field that replaces vanilla's stars when enabled in the config.
 *
 * <p>Three tiers of stars live in a single buffer under a single pipeline. The
 * field takes its brightness and angle from the camera's environment attributes,
 * is tipped by {@link CelestialSky#axisTilt()}, and twinkles on a clock read from
 * {@link ClientGenesisTime}, wrapped so it stays precise on long-running saves.
 */
public final class StarField {

    private StarField() {}

    /** The twinkle clock wraps here so it keeps float precision on long-running saves. */
    private static final double PHASE_WRAP = 1.2E06;

    /**
     * Per tier: star count at density 1, size range, brightness range and twinkle amplitude.
     */
    private enum Layer {
        /** The even wash: numerous, small, dim. */
        FAINT    (1700, 0.09f, 0.15f, 0.160f, 0.40f, 0.35f),
        /** The lesser company between the wash and the chosen few. */
        MID      ( 480, 0.15f, 0.25f, 0.420f, 0.72f, 0.28f),
        /** The chosen few: larger, bright, sparse. */
        BRIGHT   (  80, 0.28f, 0.46f, 0.800f, 1.00f, 0.22f);

        private final int count;
        private final float minSize, maxSize;
        private final float minBrightness, maxBrightness;
        private final float twinkle;

        Layer(final int count, final float minSize, final float maxSize,
              final float minBrightness, final float maxBrightness, final float twinkle) {
            this.count = count;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minBrightness = minBrightness;
            this.maxBrightness = maxBrightness;
            this.twinkle = twinkle;
        }
    }

    /** A small palette of star colours: white is common, a faint tint among them less so. */
    private static final int[] STAR_COLOURS = {
            0xC8D8FF, 0xC8D8FF, 0xDCE6FF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
            0xFFF4E2, 0xFFE3C0, 0xFFCFA4
    };

    /**
     * A fixed seed so that every rebuild draws the same random sequence.
     */
    private static final long SEED = 0x9E3779B97F4A7C15L;
    /** Below ~0.2% the field is invisible, so the draw is skipped. */
    private static final float MINIMUM_BRIGHTNESS = 0.002f;

    private static @Nullable GpuBuffer vertexBuffer;
    private static int indexCount;
    /** The density the current field was built for — a changed config rebuilds. */
    private static double builtDensity = Double.NaN;
    /**
     * Volatile, so a read from another thread sees the latest frame's write.
     */
    private static volatile float lastBrightness;

    private static @Nullable RenderPipeline pipeline;

    /**
     * Distance from the origin to each star's centre; quads are placed tangent to this sphere.
     */
    private static final float RADIUS = 100f;

    public static void register(final IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, StarField::onRegisterPipelines);
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterSky.class, StarField::onRenderSky);
    }

    /** Whether the config enables this field; false before the config has loaded. */
    public static boolean replacesVanillaStars() {
        try {
            return HorizonClientConfig.STARS.getAsBoolean();
        } catch (IllegalStateException notLoadedYet) {
            return false;
        }
    }

    /** The star brightness read on the last sky frame. */
    public static float lastBrightness() {
        return lastBrightness;
    }

    private static void onRegisterPipelines(final RegisterRenderPipelinesEvent event) {
        pipeline = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/star_field"))
                .withVertexShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/star_field"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/star_field"))
                .withColorTargetState(new ColorTargetState(BlendFunction.OVERLAY))
                .withCull(false)
                // Always passes the depth test and writes no depth.
                .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL, VertexFormat.Mode.QUADS)
                .build();
        event.registerPipeline(pipeline);
    }

    private static void onRenderSky(final RenderLevelStageEvent.AfterSky event) {
        RenderPipeline active = pipeline;
        Minecraft minecraft = Minecraft.getInstance();
        // Dimensions without skylight, a disabled config or a missing pipeline or level all report
        // zero brightness and draw nothing.
        if (active == null || minecraft.level == null || !replacesVanillaStars()
                || !minecraft.level.dimensionType().hasSkyLight()) {
            lastBrightness = 0f;
            return;
        }

        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        EnvironmentAttributeProbe probe = minecraft.gameRenderer.getMainCamera().attributeProbe();
        float brightness = probe.getValue(EnvironmentAttributes.STAR_BRIGHTNESS, partialTick);
        // Stored before the threshold check, so values below MINIMUM_BRIGHTNESS are still visible
        // to lastBrightness().
        lastBrightness = brightness;
        if (brightness < MINIMUM_BRIGHTNESS) return;
        float starAngle = probe.getValue(EnvironmentAttributes.STAR_ANGLE, partialTick) * Mth.DEG_TO_RAD;

        // JOML post-multiplies, so each vertex is turned by the star angle first, then by the −90°
        // Y turn, then by the axis tilt, and finally by the model-view matrix.
        Matrix4f pose = new Matrix4f(event.getModelViewMatrix())
                // Tilt by the world's axis, then vanilla's -90° turn and the star angle.
                .rotateX(CelestialSky.axisTilt())
                .rotateY(-(float) (Math.PI / 2))
                .rotateX(starAngle);

        // The modulo is taken in double before the float cast: wrapped below 1.2e6, the float
        // keeps steps of 0.125 or finer, while at 1e8 ticks a float could only step by 8.
        double clock = ClientGenesisTime.fractionalTick(partialTick) % PHASE_WRAP;
        draw(active, pose, brightness, (float) clock);

    }

    private static void draw(final RenderPipeline pipeline, final Matrix4f sky,
                             final float brightness, final float clock) {
        GpuBuffer vertices = vertices();
        RenderSystem.AutoStorageIndexBuffer shapeIndex =
                RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        GpuBuffer indices = shapeIndex.getBuffer(indexCount);

        GpuTextureView colourTarget = Minecraft.getInstance().getMainRenderTarget().getColorTextureView();
        GpuTextureView depthTarget = Minecraft.getInstance().getMainRenderTarget().getDepthTextureView();

        // The colour is white with the frame brightness as alpha; the extra vector carries the
        // twinkle clock and the configured twinkle strength.
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(
                sky,
                new Vector4f(1f, 1f, 1f, brightness),
                new Vector3f(clock, (float) HorizonClientConfig.STAR_TWINKLE.getAsDouble(), 0f),
                new Matrix4f());

        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Genesis stars", colourTarget,
                        OptionalInt.empty(), depthTarget, OptionalDouble.empty())) {
            pass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setVertexBuffer(0, vertices);
            pass.setIndexBuffer(indices, shapeIndex.type());
            pass.drawIndexed(0, 0, indexCount, 1);
        }
    }

    /** {@code STAR_DENSITY} scales every tier's count together. Rebuilt when the
     *  density changes; otherwise built once. */
    private static GpuBuffer vertices() {
        double density = HorizonClientConfig.STAR_DENSITY.getAsDouble();
        // A density change closes the old GPU buffer before building the new one.
        if (vertexBuffer != null && density == builtDensity) return vertexBuffer;
        if (vertexBuffer != null) {
            vertexBuffer.close();
            vertexBuffer = null;
        }
        buildVertices(density);
        return vertexBuffer;
    }

    private static void buildVertices(final double density) {
        builtDensity = density;
        RandomSource random = RandomSource.create(SEED);

        int quads = 0;
        // Each tier is scaled and rounded, with at least one star per tier: density 1 gives 1700 +
        // 480 + 80 = 2260 quads, density 0.5 gives 1130, and density 0 still gives 3.
        for (Layer layer : Layer.values()) quads += Math.max(1, (int) Math.round(layer.count * density));

        int vertexSize = DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL.getVertexSize();
        // The allocator is exactly sized, so the count loop below must use the same formula as the
        // sum above.
        try (ByteBufferBuilder allocator = ByteBufferBuilder.exactlySized(quads * 4 * vertexSize)) {
            BufferBuilder builder = new BufferBuilder(allocator, VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL);
            int written = 0;
            for (Layer layer : Layer.values()) {
                // Stars share one random stream across tiers, so a density change keeps only the
                // first FAINT stars in place and shifts every star after them.
                int count = Math.max(1, (int) Math.round(layer.count * density));
                for (int i = 0; i < count; i++) {
                    addStar(builder, random, layer);
                    written++;
                }
            }
            try (MeshData mesh = builder.buildOrThrow()) {
                // Six sequential indices per quad; at density 1 that is 2260 × 6 = 13560.
                indexCount = written * 6;
                vertexBuffer = RenderSystem.getDevice().createBuffer(
                        () -> "Genesis star field", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST,
                        mesh.vertexBuffer());
            }
        }
    }

    private static void addStar(final BufferBuilder builder, final RandomSource random, final Layer layer) {
        // Uniform on the unit sphere: a point in the cube, kept inside the ball
        // (about half survive), then normalised — no pole-crowding from lat/lon.
        float x, y, z, lengthSquared;
        do {
            x = random.nextFloat() * 2f - 1f;
            y = random.nextFloat() * 2f - 1f;
            z = random.nextFloat() * 2f - 1f;
            lengthSquared = Mth.lengthSquared(x, y, z);
        } while (lengthSquared <= 0.01f || lengthSquared >= 1f);

        // Despite the name, this is the star's centre on the sphere, 100 units from the origin.
        Vector3f normal = new Vector3f(x, y, z).normalize(RADIUS);
        float size = Mth.lerp(random.nextFloat(), layer.minSize, layer.maxSize);
        float brightness = Mth.lerp(random.nextFloat(), layer.minBrightness, layer.maxBrightness);
        int colour = STAR_COLOURS[random.nextInt(STAR_COLOURS.length)];
        // Measured on the field's own y axis before the sky rotation, from 0 at its equator to 1
        // at its poles.
        float altitude = Math.abs(normal.y()) / RADIUS;
        // Twinkle fades toward the field's poles: a FAINT star keeps 0.35 at the equator and 0.35
        // × 0.35 = 0.1225 at a pole.
        float twinkle = layer.twinkle * (1f - 0.65f * altitude * altitude);
        // Per-star twinkle offset in [−1, 1), speed in [0.25, 1) and spin angle in [0, 2π).
        float phase = random.nextFloat() * 2f - 1f;
        float rate = 0.25f + random.nextFloat() * 0.75f;
        float spin = random.nextFloat() * Mth.TWO_PI;

        // Face the quad toward the sky's centre, then spin it about its normal.
        Matrix3f rotation = new Matrix3f().rotateTowards(
                new Vector3f(normal).negate(), new Vector3f(0f, 1f, 0f)).rotateZ(-spin);

        // The corners go around the quad in order; with culling disabled, their winding does not
        // decide visibility.
        addCorner(builder, normal, rotation, size, 1f, -1f, colour, brightness, phase, rate, twinkle);
        addCorner(builder, normal, rotation, size, 1f, 1f, colour, brightness, phase, rate, twinkle);
        addCorner(builder, normal, rotation, size, -1f, 1f, colour, brightness, phase, rate, twinkle);
        addCorner(builder, normal, rotation, size, -1f, -1f, colour, brightness, phase, rate, twinkle);
    }

    private static void addCorner(final BufferBuilder builder, final Vector3f normal,
                                  final Matrix3f rotation, final float size, final float u, final float v,
                                  final int colour, final float brightness,
                                  final float phase, final float rate, final float twinkle) {
        // Offsets of ±size in the quad's rotated plane give a square 2 × size across, so a BRIGHT
        // star is at most 0.92 units wide at radius 100.
        Vector3f corner = new Vector3f(size * u, size * v, 0f).mul(rotation).add(normal);
        // The UV carries the ±1 corner coordinates, alpha holds the star's brightness, and the
        // normal slot carries phase, rate and twinkle rather than a direction.
        builder.addVertex(corner).setUv(u, v)
                .setColor(ARGB.colorFromFloat(brightness,
                        ARGB.redFloat(colour), ARGB.greenFloat(colour), ARGB.blueFloat(colour)))
                .setNormal(phase, rate, twinkle);
    }
}
