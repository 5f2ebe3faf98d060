package com.brarora.horizon.client.sky;

import com.brarora.core.moon.GenesisMoon;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.render.AtmosphericScattering;
import com.brarora.horizon.client.render.RenderCompat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.MoonPhase;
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
 * The sun corona and the detailed moon, drawn after the overworld sky.
 *
 * <p>When enabled, each replaces the matching vanilla disc (see {@link #replacesVanillaSun}
 * and {@link #replacesVanillaMoon}).
 */
public final class CelestialGlare {

    private CelestialGlare() {}

    public static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("celestial_glare", GenesisProfiler.Scope.CLIENT);

    // Half-size of the corona quad.
    private static final float CORONA_HALF = 90.0F;
    private static final float SUN_RADIUS = 8.0F;
    private static final float MOON_RADIUS = 9.0F;
    // The moon quad's half-size relative to the moon's radius.
    private static final float MOON_QUAD = 2.4F;

    private static @Nullable RenderPipeline corona;
    private static @Nullable RenderPipeline moon;
    private static @Nullable GpuBuffer quad;

    // Render-thread scratch for the per-frame uniform writes.
    private static final Matrix4f POSE = new Matrix4f();
    /**
     * Overwritten on every draw. Sharing these is only sound because all draws happen on the
     * render thread.
     */
    private static final Vector3f DIRECTION = new Vector3f();
    private static final Vector3f OFFSET = new Vector3f();
    private static final Vector4f MODULATOR = new Vector4f();
    private static final Matrix4f IDENTITY = new Matrix4f();

    public static void register(IEventBus modEventBus) {
        // Until these are assigned, both replacesVanilla checks return false and render draws
        // nothing.
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, event -> {
            corona = SkyDraw.pipeline("sun_corona", "celestial_glare", "sun_corona",
                    BlendFunction.ADDITIVE, DefaultVertexFormat.POSITION_TEX);
            moon = SkyDraw.pipeline("moon", "celestial_glare", "moon",
                    BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA, DefaultVertexFormat.POSITION_TEX);
            event.registerPipeline(corona);
            event.registerPipeline(moon);
        });

        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterSky.class, event -> {
            long started = GenesisProfiler.start();
            try {
                render(event);
            } catch (RuntimeException failure) {
                // A RuntimeException latches SKY off. From then on render returns early and both
                // replacesVanilla checks report false, so the vanilla discs are used again.
                RenderCompat.fail(RenderCompat.Feature.SKY, failure);
            } finally {
                GenesisProfiler.stop(TIMER, started);
            }
        });
    }

    /** Whether the luminous corona should replace the vanilla sun disc this frame. */
    public static boolean replacesVanillaSun() {
        return corona != null && RenderCompat.on(HorizonClientConfig.SUN_CORONA)
                && RenderCompat.allowed(RenderCompat.Feature.SKY);
    }

    /** Whether the detail pass should draw over the vanilla moon this frame. */
    public static boolean replacesVanillaMoon() {
        return moon != null && RenderCompat.on(HorizonClientConfig.MOON_DETAIL)
                && RenderCompat.allowed(RenderCompat.Feature.SKY);
    }

    private static void render(RenderLevelStageEvent.AfterSky event) {
        Minecraft minecraft = Minecraft.getInstance();
        SkyRenderState sky = event.getLevelRenderState().skyRenderState;
        if (minecraft.level == null
                || sky.skybox != DimensionType.Skybox.OVERWORLD
                || !RenderCompat.allowed(RenderCompat.Feature.SKY)) {
            return;
        }

        // Built lazily on the first frame that gets this far, then reused.
        if (quad == null) quad = SkyDraw.quad("Genesis celestial quad");

        // Shader time in seconds, wrapping hourly so the float stays small.
        float seconds = System.nanoTime() / 1_000_000L % 3_600_000L / 1000.0F;
        if (replacesVanillaSun()) drawCorona(event, sky, seconds);
        if (replacesVanillaMoon()) drawMoon(event, sky);
    }

    private static void drawCorona(RenderLevelStageEvent.AfterSky event, SkyRenderState sky, float seconds) {
        CelestialSky.direction(sky.sunAngle, DIRECTION);
        float elevation = DIRECTION.y;
        // Fades out as the sun sinks below the horizon, and with rain.
        float visible = SkyDraw.smoothstep(-0.06F, 0.02F, elevation) * sky.rainBrightness;
        if (visible < 0.01F) return;

        // Elevation is clamped at 0, so a sun just below the horizon takes the horizon colour.
        AtmosphericScattering.sunColour(Math.max(elevation, 0.0F), COLOUR);
        // The corona reaches further the lower the sun is.
        float reach = 1.0F + 0.7F * (1.0F - SkyDraw.smoothstep(0.0F, 0.45F, elevation));
        // With a size setting of 1 this is 90 * 0.45 = 40.5.
        float half = CORONA_HALF * CelestialSky.sunScale();
        CelestialSky.pose(POSE, event.getModelViewMatrix(), sky.sunAngle)
                .translate(0.0F, 100.0F, 0.0F)
                .scale(half, 1.0F, half);

        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(POSE,
                MODULATOR.set(COLOUR[0], COLOUR[1], COLOUR[2], 0.85F * visible), OFFSET.set(seconds, reach, SUN_RADIUS / CORONA_HALF), IDENTITY);
        SkyDraw.draw("Genesis sun corona", corona, quad, 1, transforms);
    }

    private static void drawMoon(RenderLevelStageEvent.AfterSky event, SkyRenderState sky) {
        CelestialSky.direction(sky.sunAngle, DIRECTION);
        // DIRECTION is the sun's direction here. The value is 1 with the sun below -0.12 and 0
        // with it above 0.15.
        float night = 1.0F - SkyDraw.smoothstep(-0.12F, 0.15F, DIRECTION.y);
        MoonPhase phase = sky.moonPhase;
        // The light direction follows the phase index; the lit side flips from index 5.
        int index = phase.index();
        // Each phase index steps the light by 45°: index 0 gives 0 and index 4 gives π.
        double angle = index * Math.PI / 4.0;
        float lightAcross = (float) Math.sin(angle);
        float lightTowards = (float) Math.cos(angle);
        // Earthshine grows as the lit part of the disc shrinks.
        float earthshine = (float) ((1.0 - Math.cos(angle)) * 0.5) * 0.9F;

        // Brightness follows the phase and dims with rain.
        float brightness = sky.rainBrightness * (0.55F + 0.45F * GenesisMoon.brightness(phase));
        // With a size setting of 1 this is 9 * 2.4 * 0.5 = 10.8.
        float half = MOON_RADIUS * MOON_QUAD * CelestialSky.moonScale();
        CelestialSky.pose(POSE, event.getModelViewMatrix(), sky.moonAngle)
                .translate(0.0F, 100.0F, 0.0F)
                .scale(half, 1.0F, half);

        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(POSE,
                MODULATOR.set(night * sky.rainBrightness, 1.0F, earthshine, brightness), OFFSET.set(0.0F, lightAcross, lightTowards), IDENTITY);
        SkyDraw.draw("Genesis moon", moon, quad, 1, transforms);
    }

    /**
     * Filled by sunColour in drawCorona. It is render-thread scratch like the fields above.
     */
    private static final float[] COLOUR = new float[3];
}
