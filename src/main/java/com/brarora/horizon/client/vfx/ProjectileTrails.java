/*
 * Draws fading ribbon trails behind moving arrows and tridents on the client. On each unpaused
 * client tick, tick() samples every moving arrow within range into a Trail ring of recent
 * positions, keyed by entity id. Trails not seen that tick fade out and go back to a pool. After
 * translucent particles, render() writes every live trail as camera-facing quads into a mapped
 * ring buffer. It then draws them in one indexed pass with the additive pipeline registered at
 * startup. TRAILS, POOL and tickStamp are shared by the tick and render listeners, and side()
 * passes its result to writeTrail through the static SIDE vector.
 */
package com.brarora.horizon.client.vfx;

import com.brarora.core.perf.GenesisProfiler;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.render.RenderCompat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * PROJECTILE TRAILS
 *
 * Samples arrows each client tick, fades entities that disappear, and draws
 * one camera-facing ribbon strip through a ring-backed quad buffer. No
 * per-frame entity selector or per-arrow particle allocation on the level
 * thread.
 *
 * Arrows and tridents get separate palettes. Tridents are a little wider and
 * colder, but the pipeline, cap, distance cull, opt-out, and error guard are
 * shared.
 */
public final class ProjectileTrails {
    /**
     * Measures each render call, including calls that fail.
     */
    public static final GenesisProfiler.Timer TIMER = GenesisProfiler.timer("projectile_trails", GenesisProfiler.Scope.CLIENT);

    /**
     * Ring capacity per trail, so one trail draws at most POINTS - 1 = 8 quads.
     */
    static final int POINTS = 9;
    private static final int MAX_TRAILS = 64;
    /**
     * A 96-block radius, compared against squared camera distance (9216).
     */
    private static final double RANGE_SQ = 96.0 * 96.0;
    /**
     * Squared per-tick displacement; an arrow moving less than about 0.14 blocks per tick, such as
     * one stuck in a block, is not sampled.
     */
    private static final double MOVING_SQ = 0.02;
    /**
     * From full brightness, an unseen trail is about 0.02 after 7 ticks and at or below zero on
     * the 8th, when it is removed.
     */
    private static final float FADE_PER_TICK = 0.14f;
    /**
     * Three position floats (12 bytes) plus four colour bytes, matching POSITION_COLOR.
     */
    private static final int VERTEX_SIZE = 16;
    /**
     * 64 × 9 × 4 = 2304 vertices, or 36864 bytes. This exceeds the 64 × 8 quads × 4 = 2048
     * vertices that trails can actually write.
     */
    private static final int MAX_VERTICES = MAX_TRAILS * POINTS * 4;

    private static @Nullable RenderPipeline pipeline;
    private static @Nullable MappableRingBuffer ring;
    private static final Int2ObjectMap<Trail> TRAILS = new Int2ObjectOpenHashMap<>();
    private static final ArrayDeque<Trail> POOL = new ArrayDeque<>();
    /**
     * Advanced once per unpaused tick; a trail whose seen equals it was sampled this tick.
     */
    private static long tickStamp;

    /**
     * The identity matrix, white modulator and zero offset are passed unchanged to writeTransform.
     */
    private static final Matrix4f IDENTITY = new Matrix4f();
    private static final Vector4f MODULATOR = new Vector4f(1f, 1f, 1f, 1f);
    private static final Vector3f OFFSET = new Vector3f();
    /**
     * Scratch vectors for side(). SIDE holds its normalised result, which writeTrail reads right
     * after each successful call.
     */
    private static final Vector3f SEGMENT = new Vector3f();
    private static final Vector3f TO_EYE = new Vector3f();
    private static final Vector3f SIDE = new Vector3f();

    /**
     * A fixed ring of world positions: head is the newest slot and count is the number of valid
     * samples, capped at POINTS.
     */
    static final class Trail {
        final double[] x = new double[POINTS];
        final double[] y = new double[POINTS];
        final double[] z = new double[POINTS];
        int head = -1;
        int count;
        float brightness;
        long seen;
        boolean trident;

        void reset(boolean isTrident) {
            head = -1;
            count = 0;
            brightness = 1f;
            trident = isTrident;
        }

        void push(double px, double py, double pz) {
            // head starts at -1, so the first sample lands in slot 0 and later ones overwrite the
            // oldest.
            head = (head + 1) % POINTS;
            x[head] = px;
            y[head] = py;
            z[head] = pz;
            count = Math.min(count + 1, POINTS);
        }

        /**
         * The double modulo keeps negatives in range: with head 1 and back 3, (1 - 3) % 9 is -2,
         * giving slot 7.
         */
        int index(int back) {
            return ((head - back) % POINTS + POINTS) % POINTS;
        }
    }

    private ProjectileTrails() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, event -> {
            // Culling is off because the ribbon is seen from both sides. Depth is tested but not
            // written, so walls hide trails but trails never hide each other.
            pipeline = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
                    .withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/projectile_trail"))
                    .withVertexShader(Identifier.withDefaultNamespace("core/position_color"))
                    .withFragmentShader(Identifier.withDefaultNamespace("core/position_color"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
                    .withCull(false)
                    .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
                    .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS)
                    .build();
            event.registerPipeline(pipeline);
        });

        // Tick sampling, logout cleanup and drawing are wired to the game event bus, separate from
        // the pipeline registration on the mod bus.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> tick());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> clear());
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterTranslucentParticles.class, event -> {
            long started = GenesisProfiler.start();
            try {
                render(event);
            } catch (RuntimeException failure) {
                // A render failure is handed to RenderCompat instead of propagating out of the
                // frame.
                RenderCompat.fail(RenderCompat.Feature.TRAILS, failure);
            } finally {
                GenesisProfiler.stop(TIMER, started);
            }
        });
    }

    public static int live() {
        return TRAILS.size();
    }

    /**
     * Trails are recycled, not dropped. A new Trail is only made when POOL is empty and fewer than
     * 64 are live, so at most 64 ever exist.
     */
    private static void clear() {
        for (Trail trail : TRAILS.values()) {
            POOL.push(trail);
        }
        TRAILS.clear();
    }

    private static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // With no level or the feature turned off, trails vanish at once rather than fading.
        if (level == null || !RenderCompat.on(HorizonClientConfig.PROJECTILE_TRAILS)) {
            if (!TRAILS.isEmpty()) clear();
            return;
        }
        // While paused, neither sampling nor fading happens, so trails freeze in place.
        if (minecraft.isPaused()) return;
        tickStamp++;
        Vec3 eye = minecraft.gameRenderer.getMainCamera().position();
        for (Entity entity : level.entitiesForRendering()) {
            // ThrownTrident is an AbstractArrow here, so tridents pass this filter and other
            // projectiles do not.
            if (!(entity instanceof AbstractArrow projectile) || entity.isRemoved()) continue;

            double dx = entity.getX() - entity.xo;
            double dy = entity.getY() - entity.yo;
            double dz = entity.getZ() - entity.zo;
            // xo/yo/zo hold the previous tick's position, so this is the squared distance moved in
            // one tick.
            if (dx * dx + dy * dy + dz * dz < MOVING_SQ
                    || entity.distanceToSqr(eye) > RANGE_SQ) {
                continue;
            }

            Trail trail = TRAILS.get(entity.getId());
            if (trail == null) {
                // Past the cap, new projectiles get no trail until one fades out.
                if (TRAILS.size() >= MAX_TRAILS) continue;
                trail = POOL.isEmpty() ? new Trail() : POOL.pop();
                trail.reset(projectile instanceof ThrownTrident);
                TRAILS.put(entity.getId(), trail);
                // Seeding with last tick's position gives a new trail two points, so it can draw
                // on its first frame.
                trail.push(entity.xo, entity.yo, entity.zo);
            }
            trail.push(entity.getX(), entity.getY(), entity.getZ());
            // Restores a trail that had begun fading when its entity is seen again.
            trail.brightness = 1f;
            trail.seen = tickStamp;
        }

        ObjectIterator<Int2ObjectMap.Entry<Trail>> iterator =
                TRAILS.int2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            Trail trail = iterator.next().getValue();
            if (trail.seen == tickStamp) continue;
            trail.brightness -= FADE_PER_TICK;
            if (trail.brightness <= 0f) {
                iterator.remove();
                POOL.push(trail);
            }
        }
    }

    private static void render(RenderLevelStageEvent.AfterTranslucentParticles event) {
        // Local copy, so one consistent pipeline is checked and bound.
        RenderPipeline current = pipeline;
        if (current == null || TRAILS.isEmpty() || !RenderCompat.on(HorizonClientConfig.PROJECTILE_TRAILS)
                || !RenderCompat.allowed(RenderCompat.Feature.TRAILS)) return;
        // Intensity scales ribbon width, and up to 1 also shortens the ribbon; zero or less draws
        // nothing.
        float intensity = RenderCompat.value(HorizonClientConfig.TRAIL_INTENSITY, 1f);
        if (intensity <= 0f) return;

        // Vertex storage is created lazily and sized for the trail cap.
        MappableRingBuffer buffers = ring;
        if (buffers == null) {
            buffers = new MappableRingBuffer(() -> "Genesis projectile trails",
                    GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_MAP_WRITE, MAX_VERTICES * VERTEX_SIZE);
            ring = buffers;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        int quads = 0;
        GpuBuffer vertices = buffers.currentBuffer();
        try (GpuBuffer.MappedView mapped = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(vertices, false, true)) {
            // Floats must be written in the platform's native order for the GPU to read them.
            ByteBuffer data = mapped.data().order(ByteOrder.nativeOrder());
            for (Trail trail : TRAILS.values()) {
                quads += writeTrail(data, trail, camera, partialTick, intensity);
            }
        }
        // The ring is rotated on both paths, so each frame maps the next buffer slot.
        if (quads <= 0) {
            buffers.rotate();
            return;
        }

        RenderSystem.AutoStorageIndexBuffer indices =
                RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // Each quad needs 6 indices (two triangles) from the shared sequential quad index buffer.
        GpuBuffer indexBuffer = indices.getBuffer(quads * 6);
        // Vertices are already camera-relative, so only the model-view matrix is applied.
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(
                event.getModelViewMatrix(), MODULATOR, OFFSET, IDENTITY);
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Genesis projectile trails",
                        minecraft.getMainRenderTarget().getColorTextureView(),
                        OptionalInt.empty(),
                        minecraft.getMainRenderTarget().getDepthTextureView(),
                        OptionalDouble.empty())) {
            pass.setPipeline(current);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setVertexBuffer(0, vertices);
            pass.setIndexBuffer(indexBuffer, indices.type());
            pass.drawIndexed(0, 0, quads * 6, 1);
        }
        buffers.rotate();
    }

    private static int writeTrail(
            ByteBuffer data, Trail trail, Vec3 camera, float partialTick, float intensity) {
        // A trail needs two samples and room for count - 1 quads of 4 vertices; otherwise it is
        // skipped rather than overflowing the buffer.
        if (trail.count < 2 || data.remaining() < (trail.count - 1) * 4 * VERTEX_SIZE) return 0;
        float width = (trail.trident ? 0.09f : 0.055f) * intensity;
        int red = trail.trident ? 150 : 255;
        int green = trail.trident ? 225 : 236;
        int blue = trail.trident ? 255 : 200;
        // Example: 9 samples at intensity 0.5 gives round(8 × 0.5) + 1 = 5 usable points and at
        // most 4 quads. Never fewer than 2 points.
        float length = Math.min(intensity, 1f);
        int usable = Math.max(2, Math.round((trail.count - 1) * length) + 1);
        int quads = 0;

        int newest = trail.index(0);
        int previous = trail.index(1);
        // The tip is interpolated between the last two samples by partialTick to follow the
        // smoothly rendered arrow. Its first segment then runs back to the older of those two
        // samples.
        double headX = trail.x[previous] + (trail.x[newest] - trail.x[previous]) * partialTick;
        double headY = trail.y[previous] + (trail.y[newest] - trail.y[previous]) * partialTick;
        double headZ = trail.z[previous] + (trail.z[newest] - trail.z[previous]) * partialTick;
        double prevX = headX;
        double prevY = headY;
        double prevZ = headZ;
        for (int back = 1; back < usable; back++) {
            int at = trail.index(back);
            double nextX = trail.x[at];
            double nextY = trail.y[at];
            double nextZ = trail.z[at];
            // A linear taper from 1 at the tip to 0 at the tail. With 5 usable points, the first
            // quad spans 1 to 0.75 and the last 0.25 to 0.
            float near = 1f - (back - 1) / (float) (usable - 1);
            float far = 1f - back / (float) (usable - 1);
            // A segment with no usable side direction is skipped, but the chain still advances so
            // the next quad starts at its far end.
            if (!side(prevX - camera.x, prevY - camera.y, prevZ - camera.z,
                    nextX - prevX, nextY - prevY, nextZ - prevZ)) {
                prevX = nextX;
                prevY = nextY;
                prevZ = nextZ;
                continue;
            }
            // Alpha falls with the square of the taper while width falls linearly, so the tail
            // fades faster than it narrows.
            int alphaNear = Math.round(255f * trail.brightness * near * near);
            int alphaFar = Math.round(255f * trail.brightness * far * far);
            float wNear = width * near;
            float wFar = width * far;
            // Vertices go +near, -near, -far, +far, tracing the quad's outline in order.
            vertex(data, prevX - camera.x + SIDE.x * wNear,
                    prevY - camera.y + SIDE.y * wNear,
                    prevZ - camera.z + SIDE.z * wNear, red, green, blue, alphaNear);
            vertex(data, prevX - camera.x - SIDE.x * wNear,
                    prevY - camera.y - SIDE.y * wNear,
                    prevZ - camera.z - SIDE.z * wNear, red, green, blue, alphaNear);
            vertex(data, nextX - camera.x - SIDE.x * wFar, nextY - camera.y - SIDE.y * wFar,
                    nextZ - camera.z - SIDE.z * wFar, red, green, blue, alphaFar);
            vertex(data, nextX - camera.x + SIDE.x * wFar, nextY - camera.y + SIDE.y * wFar,
                    nextZ - camera.z + SIDE.z * wFar, red, green, blue, alphaFar);
            quads++;
            prevX = nextX;
            prevY = nextY;
            prevZ = nextZ;
        }
        return quads;
    }

    private static boolean side(
            double relX, double relY, double relZ, double segX, double segY, double segZ) {
        // The cross product of the segment and the point-to-eye vector is perpendicular to both,
        // so the ribbon widens across the view.
        SEGMENT.set((float) segX, (float) segY, (float) segZ);
        TO_EYE.set((float) -relX, (float) -relY, (float) -relZ);
        SEGMENT.cross(TO_EYE, SIDE);
        float length = SIDE.length();
        // A near-zero cross product means the segment has no length or points straight at the
        // camera, so there is no side direction.
        if (length < 0.00001f) return false;
        SIDE.div(length);
        return true;
    }

    private static void vertex(ByteBuffer data, double x, double y, double z,
                               int red, int green, int blue, int alpha) {
        // Colour is scaled by alpha, so faint segments add little light. For example, red 255 at
        // alpha 128 is stored as 128.
        float scale = alpha / 255f;
        data.putFloat((float) x).putFloat((float) y).putFloat((float) z);
        data.put((byte) Math.round(red * scale))
                .put((byte) Math.round(green * scale))
                .put((byte) Math.round(blue * scale))
                .put((byte) alpha);
    }
}
