package com.brarora.horizon.client.sky;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.atmosphere.WindField;
import com.brarora.horizon.client.render.AtmosphericScattering;
import com.brarora.horizon.client.render.RenderCompat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalInt;

import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.CustomCloudsRenderer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Layered cloud field drawn as one fullscreen pass. Layer cover (cirrus, cumulus, stratus, mist,
 * darkness, base drop) comes from {@link CloudCover} and the climate humidity field, and is eased
 * toward its targets every frame.
 */
public final class LayeredClouds implements CustomCloudsRenderer {

    public static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("layered_clouds", GenesisProfiler.Scope.CLIENT);

    /** Uniform block size in bytes: one mat4 plus eight vec4. */
    private static final int UBO_SIZE = 192;
    /** Period, in blocks, at which drift and noise offsets wrap. */
    private static final double WRAP = 1.048576E06;

    /**
     * Stays null until the pipeline registration event fires; active() reports false until then.
     */
    private static @Nullable RenderPipeline pipeline;

    // Ring of uniform buffers so a buffer is not rewritten while the GPU may still read it.
    private static @Nullable MappableRingBuffer ring;

    /** Wind drift, blocks, accumulated client-side (the shader scrolls world space by this). */
    private static double driftX, driftZ;
    /**
     * Drift at the previous tick, so a frame can interpolate between the two ticks with the
     * partial tick.
     */
    private static double lastDriftX, lastDriftZ;
    /** Unit wind heading taken from the wind field. */
    private static float windX = 1f, windZ;

    /**
     * Eased cover per layer: cirrus, cumulus, stratus, mist, darkness, base drop.
     */
    private static final float[] COVER = new float[6];
    /**
     * Cover targets, refreshed every 10 ticks; {@link #draw} eases {@link #COVER} toward them.
     */
    private static final float[] TARGET = new float[6];

    /**
     * Starts at 0, so the first unpaused tick computes targets at once.
     */
    private static int coverCountdown;
    /**
     * Zero means no frame has been drawn yet; the first frame then assumes 0.016 s elapsed.
     */
    private static long lastNanos;

    // Reused scratch; rendering happens on one thread.
    private static final Matrix4f INVERSE_VIEW = new Matrix4f();
    private static final Vector3f SUN = new Vector3f();
    private static final Vector3f MOON = new Vector3f();
    private static final float[] COLOUR = new float[3];

    /**
     * The pipeline is registered on the mod bus; the drift and cover tick runs on the game bus.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, event -> {
            pipeline = RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
                    .withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/layered_clouds"))
                    .withVertexShader(Identifier.fromNamespaceAndPath("genesis_horizon", "post/clouds_fullscreen"))
                    .withFragmentShader(Identifier.fromNamespaceAndPath("genesis_horizon", "post/layered_clouds"))
                    .withSampler("DepthSampler")
                    .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                    .withUniform("GenesisClouds", UniformType.UNIFORM_BUFFER)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
                    .build();
            event.registerPipeline(pipeline);
        });
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> tick());
    }

    public static boolean active() {
        return pipeline != null
                && RenderCompat.on(HorizonClientConfig.LAYERED_CLOUDS)
                && RenderCompat.allowed(RenderCompat.Feature.CLOUDS);
    }

    private static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.isPaused()) return; // frozen clouds in the pause menu
        Vec3 wind = WindField.direction(level);
        double length = Math.sqrt(wind.x * wind.x + wind.z * wind.z);
        // A near-zero horizontal wind keeps the previous heading rather than dividing by almost
        // nothing.
        if (length > 1.0e-4) {
            windX = (float) (wind.x / length);
            windZ = (float) (wind.z / length);
        }
        // Drift speed tracks the local wind strength.
        double speed = 0.03 + 0.22 * GenesisWeather.wind(level);
        // Save the old anchors before advancing, so the pair spans exactly one tick of drift.
        lastDriftX = driftX;
        lastDriftZ = driftZ;
        driftX += windX * speed;
        driftZ += windZ * speed;
        // Wrap both anchors together so the interpolated offset does not jump on the wrap frame.
        if (Math.abs(driftX) > WRAP || Math.abs(driftZ) > WRAP) {
            // Java's % keeps the sign, so each value lands strictly between -WRAP and WRAP.
            driftX %= WRAP;
            driftZ %= WRAP;
            // Setting the previous anchors to the wrapped values makes this tick interpolate over
            // zero distance instead of across the wrap.
            lastDriftX = driftX;
            lastDriftZ = driftZ;
        }
        if (--coverCountdown <= 0) {
            coverCountdown = 10;
            target(level, minecraft);
        }
    }

    /** Recompute the cover targets every 10 ticks; the render path only eases toward them. */
    private static void target(ClientLevel level, Minecraft minecraft) {
        GenesisTime time = ClientGenesisTime.getTime();
        // Without a Genesis time, days come from game time at 24000 ticks a day, so 36000 ticks
        // gives 1.5 days.
        double days = time == null ? level.getGameTime() / 24000.0 : time.totalDays() + time.dayProgress();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        float humidity = Math.clamp(GenesisTemperature.humidityAt(level, camera.blockPosition()), 0f, 1f);
        CloudCover cover = CloudCover.of(
                CloudCover.cloudiness(days),
                level.getRainLevel(1f),
                level.getThunderLevel(1f),
                humidity,
                GenesisWeather.dryDays(level),
                RenderCompat.value(HorizonClientConfig.CLOUD_COVERAGE, 1.0f),
                RenderCompat.on(HorizonClientConfig.LOW_CLOUDS),
                RenderCompat.on(HorizonClientConfig.CIRRUS));
        // The index order must match COVER and the order in which COVER is written to the uniform
        // block.
        TARGET[0] = cover.cirrus();
        TARGET[1] = cover.cumulus();
        TARGET[2] = cover.stratus();
        TARGET[3] = cover.mist();
        TARGET[4] = cover.darkness();
        TARGET[5] = cover.baseDrop();
    }

    @Override
    public boolean renderClouds(LevelRenderState levelRenderState, Vec3 camPos, CloudStatus cloudStatus,
            int cloudColor, float cloudHeight, int cloudRange, Matrix4fc modelViewMatrix) {
        // Returning false means this renderer did not draw, for example before the pipeline exists
        // or when the feature is off.
        if (!active()) return false;
        long started = GenesisProfiler.start();
        try {
            draw(levelRenderState, camPos, cloudStatus, cloudColor, cloudHeight, cloudRange, modelViewMatrix);
            return true;
        } catch (RuntimeException failure) {
            // A render failure is reported to RenderCompat and not rethrown, and the frame reports
            // that nothing was drawn.
            RenderCompat.fail(RenderCompat.Feature.CLOUDS, failure);
            return false;
        } finally {
            GenesisProfiler.stop(TIMER, started);
        }
    }

    private static void draw(LevelRenderState state, Vec3 camPos, CloudStatus status, int cloudColor,
            float cloudHeight, int cloudRange, Matrix4fc modelView) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        RenderTarget main = minecraft.getMainRenderTarget();
        GpuTextureView depth = main.getDepthTextureView();
        RenderPipeline current = pipeline;
        if (level == null || depth == null || current == null) return;

        long now = System.nanoTime();
        // Capped at 0.25 s, so a stall or a return from the pause menu moves cover by at most one
        // bounded step.
        float elapsed = lastNanos == 0 ? 0.016f : Math.min((now - lastNanos) / 1e9f, 0.25f);
        lastNanos = now;
        // The time constant is 4 s and does not depend on frame rate; at 60 fps the elapsed time
        // is about 0.0167 s, giving an ease of about 0.0042.
        float ease = 1f - (float) Math.exp(-elapsed / 4f);
        // Easing runs before the skip test, so cover keeps converging even on frames that draw
        // nothing. Darkness and base drop are not part of that test.
        for (int i = 0; i < COVER.length; i++) COVER[i] += (TARGET[i] - COVER[i]) * ease;

        // No visible cover in any layer: skip the pass.
        if (COVER[0] < 0.01f && COVER[1] < 0.01f && COVER[2] < 0.01f && COVER[3] < 0.01f) return;

        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // Interpolated drift plus the camera position, wrapped so the value stays bounded before
        // its cast to float.
        double noiseX = (camPos.x + lastDriftX + (driftX - lastDriftX) * partialTick) % WRAP;
        double noiseZ = (camPos.z + lastDriftZ + (driftZ - lastDriftZ) * partialTick) % WRAP;

        SkyRenderState sky = state.skyRenderState;
        CelestialSky.direction(sky.sunAngle, SUN);
        CelestialSky.direction(sky.moonAngle, MOON);
        // Light comes from the sun by day, and from the moon at night while it is up.
        float day = SkyDraw.smoothstep(-0.14f, 0.18f, SUN.y);
        // Sunlight is used until day drops below 0.5. After that the moon is used, unless it is
        // more than slightly below the horizon.
        Vector3f light = (day >= 0.5f || MOON.y < -0.05f) ? SUN : MOON;
        AtmosphericScattering.sunColour(SUN.y, COLOUR);
        // Dim, cool moonlight fill that grows as the day fades.
        float lightness = 0.18f * (1f - day);
        float fogRed = state.cameraRenderState.fogData.color.x;
        float fogGreen = state.cameraRenderState.fogData.color.y;
        float fogBlue = state.cameraRenderState.fogData.color.z;
        // Converts the cloud range to blocks and keeps it between 512 and 4096: 12 gives 192,
        // raised to 512, and 64 gives 1024.
        float range = Math.clamp(cloudRange * 16f, 512f, 4096f);
        int steps = RenderCompat.value(HorizonClientConfig.CLOUD_QUALITY, 10);
        // FAST uses two thirds of the steps but never fewer than 4: 10 steps become 6.
        if (status == CloudStatus.FAST) steps = Math.max(4, steps * 2 / 3);

        INVERSE_VIEW.set(modelView).invert();

        MappableRingBuffer buffers = ring;
        if (buffers == null) {
            buffers = ring = new MappableRingBuffer(() -> "Genesis clouds",
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, UBO_SIZE);
        }
        GpuBuffer uniforms = buffers.currentBuffer();
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // The write order must match the shader's block: one mat4 (64 bytes) plus eight vec4 (128
        // bytes) equals UBO_SIZE.
        try (GpuBuffer.MappedView mapped = encoder.mapBuffer(uniforms, false, true)) {
            Std140Builder.intoBuffer(mapped.data())
                    .putMat4f(INVERSE_VIEW)
                    .putVec4(light.x, light.y, light.z, day)
                    // Light colour: sun tint by day plus the moonlight fill.
                    .putVec4(
                            COLOUR[0] * day + lightness * 0.6f,
                            COLOUR[1] * day + lightness * 0.7f,
                            COLOUR[2] * day + lightness,
                            0.6f)
                    .putVec4(ARGB.redFloat(cloudColor), ARGB.greenFloat(cloudColor), ARGB.blueFloat(cloudColor),
                            Math.clamp(COVER[4], 0f, 1f))
                    .putVec4((float) camPos.y, cloudHeight, range, steps)
                    .putVec4((float) noiseX, (float) noiseZ, windX, windZ)
                    // Layer cover: cirrus, cumulus, stratus, mist.
                    .putVec4(COVER[0], COVER[1], COVER[2], COVER[3])
                    .putVec4(fogRed, fogGreen, fogBlue, COVER[5])
                    .putVec4((float) (now / 1_000_000L % 3_600_000L) / 1000f, 0f, 0f, 0f);
        }

        // Draw into the clouds target when there is one, otherwise into the main target.
        RenderTarget cloudsTarget = minecraft.levelRenderer.getCloudsTarget();
        GpuTextureView colour = cloudsTarget != null ? cloudsTarget.getColorTextureView() : main.getColorTextureView();
        // There is no depth attachment; scene depth is sampled in the shader instead.
        try (RenderPass pass = encoder.createRenderPass(() -> "Genesis layered clouds", colour, OptionalInt.empty())) {
            pass.setPipeline(current);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("GenesisClouds", uniforms);
            // Depth is read unfiltered.
            pass.bindTexture("DepthSampler", depth,
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            // Three vertices with no vertex buffer, for the fullscreen vertex shader.
            pass.draw(0, 3);
        }
        // Rotate only after the pass, so the next frame maps a buffer that this draw is not using.
        buffers.rotate();
    }
}
