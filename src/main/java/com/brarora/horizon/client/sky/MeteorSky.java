package com.brarora.horizon.client.sky;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.time.GenesisTime;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.weather.MeteorShowers;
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

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/** Meteor streaks across the night sky, sporadic ones and those of active showers. */
public final class MeteorSky {
    /** Distance of the streaks from the camera. */
    private static final float RADIUS = 100.0F;

    /** Most meteors in flight at once. */
    private static final int MAX_IN_FLIGHT = 24;

    /** Subdivisions along a streak. */
    private static final int SEGMENTS = 12;

    /** Minutes between sporadic meteors, on average. */
    private static final float SPORADIC_MINUTES = 3.5F;

    /** Meteors per minute while the demonstration storm runs. */
    private static final float DEMO_RATE = 40.0F;

    /** Below this star brightness no meteors are spawned. */
    private static final float DARK_ENOUGH = 0.08F;

    /** Seconds a streak burns for, before the shower's speed is applied. */
    private static final float SHORTEST_LIFE = 0.35F;
    /**
     * Upper end of the burn time. Life in ticks is a value between the two, divided by the
     * shower's speed, times 20.
     */
    private static final float LONGEST_LIFE = 1.3F;

    /** How much of the sky a single streak crosses, in degrees. */
    private static final float SHORTEST_STREAK = 4.0F;
    /**
     * Upper end of the arc. A shower streak's arc is then shrunk near its radiant, to as little as
     * a quarter of the drawn value.
     */
    private static final float LONGEST_STREAK = 26.0F;

    /** How wide the streak's head is, in degrees of sky. */
    private static final float HEAD_WIDTH = 0.55F;

    /** How far from the radiant a shower meteor can start, in degrees. */
    private static final float RADIANT_SPREAD = 65.0F;

    /** A warm white. */
    private static final int SPORADIC_COLOUR = 0xFFF2D8;

    /**
     * Set once when pipelines register. The vertex buffer is built on the first draw.
     */
    private static @Nullable RenderPipeline pipeline;
    private static @Nullable GpuBuffer vertexBuffer;
    /**
     * Six indices per quad. Stays zero until vertices() has built the buffer.
     */
    private static int indexCount;

    /**
     * Only tick() adds or removes; rendering only reads. It never holds more than MAX_IN_FLIGHT,
     * since spawning stops at the cap.
     */
    private static final List<Meteor> IN_FLIGHT = new ArrayList<>();
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Written only by tick(). Reset to zero and null whenever meteors are off, the dimension has
     * no sky light, the sky is too bright or the time is unknown.
     */
    private static volatile float lastRate;
    private static volatile @Nullable Identifier lastShower;

    /**
     * While set, sporadic meteors fall at {@link #DEMO_RATE} whatever the clock and the daylight;
     * the meteor switch and a sky-lit dimension still apply.
     */
    private static volatile boolean demo;

    /** One streak's life: a point, a heading, and how far and how fast it travels. */
    private static final class Meteor {
        /** Unit vector the streak starts from, on the dome. */
        private final Vector3f origin;

        /** Unit vector it travels along, tangent to the dome at its origin. */
        private final Vector3f heading;

        /** Radians of sky it crosses over its whole life. */
        private final float arc;

        /** Ticks it burns for. */
        private final float life;
        /**
         * Advanced by one per unpaused tick. The meteor is dropped once this reaches life.
         */
        private float age;

        /**
         * Only the red, green and blue of colour are used; the draw supplies the alpha.
         */
        private final int colour;
        private final float brightness;

        /**
         * Keeps the given vectors as they are, so each caller passes vectors of its own.
         */
        private Meteor(
                Vector3f origin, Vector3f heading, float arc, float life, int colour, float brightness) {
            this.origin = origin;
            this.heading = heading;
            this.arc = arc;
            this.life = life;
            this.colour = colour;
            this.brightness = brightness;
        }

        /** Where along its path it is, 0 to 1, interpolated by the partial tick. */
        private float through(float partialTick) {
            // The clamp holds the last frame at 1 when the partial tick carries age past life,
            // e.g. age 25 plus 0.9 over a life of 25.2.
            return Mth.clamp((age + partialTick) / life, 0.0F, 1.0F);
        }
    }

    private MeteorSky() {}

    /**
     * Pipelines register on the mod bus; drawing and ticking hook the game bus.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, MeteorSky::onRegisterPipelines);
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterSky.class, MeteorSky::onRenderSky);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> tick());
    }

    /** The current meteor rate per minute. */
    public static float lastRate() {
        return lastRate;
    }

    /**
     * Id of the strongest shower active at the last tick. Null when none is active or meteors are
     * not being spawned.
     */
    public static @Nullable Identifier lastShower() {
        return lastShower;
    }

    /** Starts the demonstration storm with the meteor roll seeded, so a run can be repeated. */
    public static void startDemo(long seed) {
        RANDOM.setSeed(seed);
        startDemo();
    }

    /** Starts the demonstration storm; it falls until {@link #stopDemo}. */
    public static void startDemo() {
        demo = true;
    }

    /** Ends the demonstration; meteors already in flight burn out as usual. */
    public static void stopDemo() {
        demo = false;
    }

    public static boolean demoActive() {
        return demo;
    }

    /**
     * Depth is ignored and not written, so a streak shows wherever it is laid over the sky.
     */
    private static void onRegisterPipelines(RegisterRenderPipelinesEvent event) {
        // Additive: a streak is light laid over the sky.
        pipeline = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/meteor"))
                .withVertexShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/meteor"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/meteor"))
                .withColorTargetState(new ColorTargetState(BlendFunction.OVERLAY))
                .withCull(false)
                .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS)
                .build();

        event.registerPipeline(pipeline);
    }

    /**
     * Meteors age before any check, so those in flight burn out even after meteors are turned off
     * or the sky brightens. While paused nothing ages or spawns.
     */
    private static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.isPaused()) {
            return;
        }

        // Backwards, so removing one does not skip the next.
        for (int i = IN_FLIGHT.size() - 1; i >= 0; i--) {
            Meteor meteor = IN_FLIGHT.get(i);
            meteor.age++;
            if (meteor.age >= meteor.life) {
                IN_FLIGHT.remove(i);
            }
        }

        if (!HorizonClientConfig.METEORS.getAsBoolean() || !minecraft.level.dimensionType().hasSkyLight()) {
            lastRate = 0.0F;
            lastShower = null;
            return;
        }

        // The demonstration skips the darkness and clock checks and spawns full-brightness
        // sporadic meteors, at most one a tick like the rest.
        if (demo) {
            lastRate = DEMO_RATE;
            lastShower = null;
            if (IN_FLIGHT.size() < MAX_IN_FLIGHT && RANDOM.nextFloat() < DEMO_RATE / 1200.0F) {
                IN_FLIGHT.add(spawn(null, 1.0F));
            }
            return;
        }

        // Star brightness stands in for how dark the sky is.
        float dark = minecraft
                .gameRenderer
                .getMainCamera()
                .attributeProbe()
                .getValue(EnvironmentAttributes.STAR_BRIGHTNESS, 1.0F);
        // Null until a time is known; nothing spawns before then.
        GenesisTime time = ClientGenesisTime.getTime();
        if (dark < DARK_ENOUGH || time == null) {
            lastRate = 0.0F;
            lastShower = null;
            return;
        }

        MeteorShowers.Active shower = MeteorShowers.strongest(minecraft.level, time);
        // Sporadic rate plus the shower's, scaled by the config. Alone that is 1/3.5, about 0.29 a
        // minute; with a shower of 2 a minute at scale 1 it is 2.29. A scale of 0 gives 0 and
        // spawns nothing.
        float perMinute = (1.0F / SPORADIC_MINUTES + (shower == null ? 0.0F : shower.ratePerMinute()))
                * (float) HorizonClientConfig.METEOR_RATE.getAsDouble();
        lastRate = perMinute;
        lastShower = shower == null ? null : shower.id();
        if (perMinute <= 0.0F || IN_FLIGHT.size() >= MAX_IN_FLIGHT) {
            return;
        }

        // Per-minute rate to a per-tick chance, 1200 ticks to the minute.
        if (RANDOM.nextFloat() < perMinute / 1200.0F) {
            // At 2.29 a minute the chance is about 0.0019 each tick. At most one meteor spawns per
            // tick, so rates beyond 1200 a minute add nothing.
            IN_FLIGHT.add(spawn(shower, dark));
        }
    }

    /**
     * Builds one new meteor. dark dims it when the sky is only partly dark.
     */
    private static Meteor spawn(MeteorShowers.@Nullable Active shower, float dark) {
        Vector3f origin;
        Vector3f heading;
        int colour = SPORADIC_COLOUR;
        float speed = 1.0F;

        if (shower == null) {
            // Sporadic: anywhere in the upper sky, heading any way along the dome.
            origin = randomSky();
            // Perpendicular to the origin, so the heading is tangent to the dome there.
            heading = perpendicular(origin, RANDOM.nextFloat() * Mth.TWO_PI);
        } else {
            // From the radiant: a point near it on the dome, heading away from it.
            Vector3f radiant = direction(shower.shower().altitude(), shower.shower().azimuth());
            origin = spreadFrom(radiant, RADIANT_SPREAD);
            heading = awayFrom(radiant, origin);
            colour = shower.shower().color();
            speed = shower.shower().speed();
        }

        // Seconds to ticks at 20 a second. A faster shower burns shorter, e.g. 0.8 s at speed 2 is
        // 8 ticks.
        float life = Mth.lerp(RANDOM.nextFloat(), SHORTEST_LIFE, LONGEST_LIFE) / speed
                * 20.0F;
        float arc = Mth.lerp(RANDOM.nextFloat(), SHORTEST_STREAK, LONGEST_STREAK) * (float) (Math.PI / 180.0);

        // A shower's streaks are foreshortened near the radiant, so they cross less sky there.
        if (shower != null) {
            Vector3f radiant = direction(shower.shower().altitude(), shower.shower().azimuth());
            // The dot of two unit vectors is the cosine between them. The factor is 0.25 at the
            // radiant and 1 a right angle away; at the 65° edge of the spread it is about 0.68.
            arc *= 0.25F + 0.75F * (1.0F - Math.abs(radiant.dot(origin)));
        }

        // Cubed, so most are faint and a few are fireballs; dimmed when the sky is not fully dark.
        float roll = RANDOM.nextFloat();
        // The cubed roll spans 0.35 to 1.75. The sky factor reaches 1 once dark is 0.625; at dark
        // 0.3 it is 0.48.
        float brightness = (0.35F + roll * roll * roll * 1.4F) * Mth.clamp(dark * 1.6F, 0.0F, 1.0F);

        return new Meteor(origin, heading, arc, life, colour, brightness);
    }

    private static void onRenderSky(RenderLevelStageEvent.AfterSky event) {
        RenderPipeline current = pipeline;
        Minecraft minecraft = Minecraft.getInstance();
        if (current == null
                || minecraft.level == null
                || IN_FLIGHT.isEmpty()
                || !HorizonClientConfig.METEORS.getAsBoolean()) {
            return;
        }

        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // A copy, so the event's matrix is left as it is.
        Matrix4f modelView = new Matrix4f(event.getModelViewMatrix());
        for (int i = 0; i < IN_FLIGHT.size(); i++) {
            draw(current, modelView, IN_FLIGHT.get(i), partialTick);
        }
    }

    private static void draw(RenderPipeline current, Matrix4f modelView, Meteor meteor, float partialTick) {
        float through = meteor.through(partialTick);

        // Fade in, burn, fade out, and skip a streak too faint to see.
        float flare = Mth.sin(through * Mth.PI);
        // flare is 0 at both ends and 1 halfway. At brightness 1, a streak 5% through has a fade
        // of about 0.024.
        float fade = meteor.brightness * flare * flare;
        if (fade < 0.004F) {
            return;
        }

        // How far it has come, and how much tail it leaves behind.
        float travelled = meteor.arc * through;
        // The tail grows from nothing with the head and stops at 45% of the arc.
        float trail = Math.min(travelled, meteor.arc * 0.45F);

        // Position along the great circle, and the direction back toward where it came from.
        Vector3f head = new Vector3f(meteor.origin).mul(Mth.cos(travelled)).add(new Vector3f(meteor.heading).mul(Mth.sin(travelled)));
        // The negated derivative of head along the path. It is a unit tangent at the head,
        // pointing back toward the origin.
        Vector3f back = new Vector3f(meteor.heading)
                .mul(Mth.cos(travelled))
                .sub(new Vector3f(meteor.origin).mul(Mth.sin(travelled)))
                .negate();

        // The tail is never drawn shorter than the streak is wide.
        float length = RADIUS * trail;
        // Brighter streaks are drawn wider.
        float width = RADIUS * HEAD_WIDTH * Mth.DEG_TO_RAD * (0.6F + fade);

        // Length along the streak, width across it: +X back along the tail, +Z out through the head.
        Vector3f axisZ = new Vector3f(head).normalize();
        // head and back are perpendicular, so the three axes form a rotation.
        Vector3f axisX = new Vector3f(back).normalize();
        Vector3f axisY = new Vector3f(axisZ).cross(axisX).normalize();

        // Place the unit streak on the dome at its head, oriented along its path.
        Matrix4f pose = new Matrix4f(modelView)
                .translate(new Vector3f(axisZ).mul(RADIUS))
                .mul(new Matrix4f().set(new Matrix3f(axisX, axisY, axisZ)))
                .scale(Math.max(length, width), width, 1.0F);

        // Must come before the index buffer is fetched: indexCount is set only when the vertex
        // buffer is built.
        GpuBuffer vertices = vertices();
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        GpuBuffer indexBuffer = indices.getBuffer(indexCount);
        GpuTextureView colourTarget = Minecraft.getInstance().getMainRenderTarget().getColorTextureView();
        GpuTextureView depthTarget = Minecraft.getInstance().getMainRenderTarget().getDepthTextureView();
        // The streak's colour goes in with fade as its alpha.
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
                .writeTransform(
                        pose,
                        new Vector4f(
                                ARGB.redFloat(meteor.colour),
                                ARGB.greenFloat(meteor.colour),
                                ARGB.blueFloat(meteor.colour),
                                fade),
                        new Vector3f(),
                        new Matrix4f());

        // One pass per meteor. The empty clear values leave the existing colour and depth in
        // place.
        try (RenderPass pass = RenderSystem.getDevice()
                .createCommandEncoder()
                .createRenderPass(
                        () -> "Genesis meteor", colourTarget, OptionalInt.empty(), depthTarget, OptionalDouble.empty())) {
            pass.setPipeline(current);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setVertexBuffer(0, vertices);
            pass.setIndexBuffer(indexBuffer, indices.type());
            pass.drawIndexed(0, 0, indexCount, 1);
        }
    }

    /**
     * Built once and kept. Every meteor shares it, shaped by its own pose.
     */
    private static GpuBuffer vertices() {
        GpuBuffer existing = vertexBuffer;
        if (existing != null) {
            return existing;
        }

        // 12 quads make 48 vertices and 72 indices.
        int vertices = SEGMENTS * 4;
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(vertices * DefaultVertexFormat.POSITION_TEX.getVertexSize())) {
            BufferBuilder builder = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            for (int segment = 0; segment < SEGMENTS; segment++) {
                float near = segment / (float) SEGMENTS;
                float far = (segment + 1) / (float) SEGMENTS;
                // Half-widths at both ends of the segment, so neighbouring segments meet edge to
                // edge.
                float nearHalf = taper(near);
                float farHalf = taper(far);

                // X runs down the streak and Y across it; U follows X, V goes from one edge to the other.
                builder.addVertex(near, -nearHalf, 0.0F).setUv(near, -1.0F);
                builder.addVertex(far, -farHalf, 0.0F).setUv(far, -1.0F);
                builder.addVertex(far, farHalf, 0.0F).setUv(far, 1.0F);
                builder.addVertex(near, nearHalf, 0.0F).setUv(near, 1.0F);
            }

            try (MeshData mesh = builder.buildOrThrow()) {
                indexCount = SEGMENTS * 6;
                GpuBuffer created = RenderSystem.getDevice()
                        .createBuffer(() -> "Genesis meteor streak", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, mesh.vertexBuffer());
                vertexBuffer = created;
                return created;
            }
        }
    }

    /** Half-width at {@code along} of the way down, full at the head and tapering to a point at the tail. */
    private static float taper(float along) {
        return (1.0F - along) * (1.0F - along * 0.35F);
    }

    /**
     * Altitude 0 is the horizon and 90 the zenith; azimuth 0 faces +Z and 90 faces +X. Altitude 90
     * gives (0, 1, 0).
     */
    private static Vector3f direction(float altitudeDegrees, float azimuthDegrees) {
        float altitude = altitudeDegrees * (float) (Math.PI / 180.0);
        float azimuth = azimuthDegrees * (float) (Math.PI / 180.0);
        float flat = Mth.cos(altitude);
        return new Vector3f(Mth.sin(azimuth) * flat, Mth.sin(altitude), Mth.cos(azimuth) * flat).normalize();
    }

    /** A random point on the upper dome, above the horizon and short of the zenith. */
    private static Vector3f randomSky() {
        float azimuth = RANDOM.nextFloat() * Mth.TWO_PI;
        // Between 0.1 and 0.95 of a right angle, that is 9° to 85.5° up.
        float altitude = (0.1F + RANDOM.nextFloat() * 0.85F) * (Mth.HALF_PI);
        float flat = Mth.cos(altitude);
        return new Vector3f(Mth.sin(azimuth) * flat, Mth.sin(altitude), Mth.cos(azimuth) * flat).normalize();
    }

    /** A random direction within {@code spreadDegrees} of {@code axis}. */
    private static Vector3f spreadFrom(Vector3f axis, float spreadDegrees) {
        float spread = spreadDegrees * (float) (Math.PI / 180.0);
        // Uniform in the cosine, so points spread evenly over the cap. At 65° the cosine runs from
        // about 0.42 to 1.
        float cosine = Mth.lerp(RANDOM.nextFloat(), Mth.cos(spread), 1.0F);
        // The max keeps rounding from taking the root of a slightly negative number.
        float sine = Mth.sqrt(Math.max(0.0F, 1.0F - cosine * cosine));
        float around = RANDOM.nextFloat() * Mth.TWO_PI;

        Vector3f right = perpendicular(axis, 0.0F);
        Vector3f up = new Vector3f(axis).cross(right).normalize();
        return new Vector3f(axis)
                .mul(cosine)
                .add(new Vector3f(right).mul(sine * Mth.cos(around)))
                .add(new Vector3f(up).mul(sine * Mth.sin(around)))
                .normalize();
    }

    /** The direction along the dome at {@code from} that leads away from the radiant {@code axis}. */
    private static Vector3f awayFrom(Vector3f axis, Vector3f from) {
        // The radiant's component tangent to the dome at the point, reversed.
        Vector3f away = new Vector3f(from).mul(-axis.dot(from)).add(axis).negate();
        // A squared length under 1e-6 means within about 0.06° of the radiant or its opposite.
        if (away.lengthSquared() < 1.0E-6F) {
            // At the radiant or opposite it there is no way away from it: any heading.
            return perpendicular(from, RANDOM.nextFloat() * Mth.TWO_PI);
        }
        return away.normalize();
    }

    /** A unit vector perpendicular to {@code axis}, rotated by {@code turn}. */
    private static Vector3f perpendicular(Vector3f axis, float turn) {
        // The seed must not be near-parallel to the axis, or the cross product shrinks toward
        // zero. +Y is used unless the axis is within about 26° of straight up or down.
        Vector3f seed = Math.abs(axis.y()) < 0.9F ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f right = new Vector3f(seed).cross(axis).normalize();
        Vector3f up = new Vector3f(axis).cross(right).normalize();
        // turn rotates within the plane perpendicular to axis; a turn of 0 gives right.
        return right.mul(Mth.cos(turn)).add(up.mul(Mth.sin(turn))).normalize();
    }
}
