package com.brarora.horizon.client.render;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.moon.GenesisMoon;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.sky.CelestialSky;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * The per-frame shader parameters, written into GPU memory.
 *
 * <p>Sun and moon lighting, fog, colour grading, bloom, god rays, ambient
 * light and the camera are packed into one uniform buffer per frame, taken
 * from a ring of buffers.
 */
public final class FrameUniforms {

    /**
     * The size of the {@code GenesisFrame} UBO: seventeen vec4s, the inverse
     * view matrix plus thirteen rows.
     */
    static final int SIZE = 17 * 16;

    /**
     * Scaled every frame by the config, humidity and exposure. With config 1, humidity 0.5 and
     * exposure 1 it gives 0.0009 × 1.1 = 0.00099.
     */
    private static final float BASE_DENSITY = 0.0009F;
    /** Fog falloff, passed to the shader. */
    private static final float FALLOFF = 0.01724138F;

    private static final float EXPOSURE_EASE = 1.5F;

    /**
     * Scratch objects, overwritten on every write so no frame allocates.
     */
    private final Matrix4f inverseView = new Matrix4f();
    private final Vector3f forward = new Vector3f();
    private final Vector3f sun = new Vector3f();
    private final Vector3f moon = new Vector3f();
    private final Vector3f light = new Vector3f();
    /**
     * Returned directly by lightColour, so callers see it change on the next write.
     */
    private final float[] colour = new float[3];
    private final float[] moonColour = new float[3];
    private final ColourGrade grade = new ColourGrade();

    @Nullable private MappableRingBuffer ring;
    private float dayFactor;
    private float godRays;
    private float lunar;
    /** Smoothed ambient light level. */
    private float ambient = 0.3F;
    /** Smoothed sky-light exposure. */
    private float exposure = 1F;
    /** Local humidity, refreshed every twenty frames. */
    private float humidity = 0.5F;
    /**
     * Starts at zero, so the first write samples humidity at once.
     */
    private int humidityCountdown;
    /**
     * Zero marks the first frame, before any frame time can be measured.
     */
    private long lastNanos;

    /** How far the sun is up, 0 at night to 1 by day. */
    public float dayFactor() {
        return dayFactor;
    }

    /** Direction of the body lighting the scene, sun or moon. */
    public Vector3f lightDirection() {
        return light;
    }

    /** The light colour, blended between sun and moon and dimmed by rain. */
    public float[] lightColour() {
        return colour;
    }

    /** God-ray strength of this frame. */
    public float godRays() {
        return godRays;
    }

    /** Lunar ray strength of this frame; zero by day. */
    public float lunar() {
        return lunar;
    }

    /**
     * Packs and uploads this frame's values, returning the buffer to bind.
     */
    public GpuBuffer write(ClientLevel level, LevelRenderState state,
                           Matrix4fc view, int width,
                           int height, boolean[] switches, int lights,
                           int placed, boolean cinematicLights, float skyFactor) {
        // Real frame time, clamped so a hitch does not fling the ease.
        long now = System.nanoTime();
        // The first frame assumes 0.016 s, and a 2-second hitch counts as 0.25 s.
        float seconds = lastNanos == 0L ? 0.016F
                : Math.min((now - lastNanos) / 1_000_000_000F, 0.25F);
        lastNanos = now;
        SkyRenderState sky = state.skyRenderState;
        CameraRenderState camera = state.cameraRenderState;
        CelestialSky.direction(sky.sunAngle, sun);
        CelestialSky.direction(sky.moonAngle, moon);
        // Zero with the sun at y = -0.14, one from y = 0.18, smooth in between.
        dayFactor = AtmosphericScattering.smoothstep(-0.14F, 0.18F, sun.y);
        float rain = level.getRainLevel(1F);
        AtmosphericScattering.sunColour(sun.y, colour);

        // Moonlight by phase, faded in as the moon crosses the horizon.
        float moonBrightness = GenesisMoon.brightness(sky.moonPhase)
                * AtmosphericScattering.smoothstep(-0.05F, 0.1F, moon.y);
        AtmosphericScattering.moonColour(moonBrightness, moonColour);

        // Rain dims the light.
        float dim = 1F - 0.7F * rain;
        // Blend night with day over twilight rather than switching hard.
        for (int channel = 0; channel < 3; channel++) {
            colour[channel] = (colour[channel] * dayFactor
                    + moonColour[channel] * (1F - dayFactor)) * dim;
        }

        // The sun lights the scene by day and while the moon is below the
        // horizon; otherwise the moon does.
        light.set(dayFactor >= 0.5F || moon.y < -0.05F ? sun : moon);

        // Sky-light exposure, smoothed so changes ramp rather than flash.
        int skyLight = level.getBrightness(LightLayer.SKY, camera.blockPos);
        float targetExposure = skyLight / 15F;
        // Frame-rate independent easing: after 0.5 s about 63% (1 - e^-1) of the gap is closed.
        exposure += (targetExposure - exposure)
                * (1F - (float) Math.exp(-seconds / 0.5F));
        // Humidity is sampled every twenty frames, not every twenty ticks.
        if (--humidityCountdown <= 0) {
            humidityCountdown = 20;
            humidity = Math.clamp(
                    GenesisTemperature.humidityAt(
                            level, camera.blockPos), 0F, 1F);
        }
        grade.update(level, camera.blockPos, seconds);

        // Fog only in open air, and only in dimensions with skylight.
        boolean fog = switches[0] && camera.fogType == FogType.NONE
                && level.dimensionType().hasSkyLight();

        // Humidity thickens the fog and low exposure thins it.
        float density = BASE_DENSITY
                * RenderCompat.value(HorizonClientConfig.FOG_DENSITY, 1F)
                * (0.6F + humidity)
                * exposure;
        float renderDistance = camera.fogData.renderDistanceEnd;

        // Rim width in pixels, scaled with the screen height.
        float rimBand = Math.max(1F, 1.6F * height / 1080F);

        float gradeStrength = grade.strength()
                * RenderCompat.value(HorizonClientConfig.GRADING_STRENGTH, 0.6F);

        // Bloom threshold rises with the sun.
        float threshold = 0.64F + 0.22F * dayFactor;
        float gather = 0.18F;
        int wantedLevels = RenderCompat.value(HorizonClientConfig.BLOOM_LEVELS, 6);
        int levels = BloomPyramid.levels(
                width, height, wantedLevels);
        float rawStrength = RenderCompat.value(
                HorizonClientConfig.BLOOM_INTENSITY, 0.6F);
        float bloom = BloomPyramid.composite(rawStrength, levels);
        inverseView.set(view).invert();
        godRays = 0F;
        // Zero once the sun is at least half up, matching the light choice above.
        lunar = dayFactor >= 0.5F ? 0F : AtmosphericScattering.lunarRays(moonBrightness);
        // God rays: stronger when looking toward the light and when it is
        // low, gone below the horizon, and weakened by rain and low exposure.
        if (switches.length > 3 && switches[3]
                && level.dimensionType().hasSkyLight()) {
            // The camera looks along -Z in view space; the inverse view turns that into a world
            // direction.
            inverseView.transformDirection(forward.set(0F, 0F, -1F));
            float facing = forward.dot(light);
            float wide = 0.55F + 0.45F * (1F
                    - AtmosphericScattering.smoothstep(0.08F, 0.6F, light.y));
            float up = AtmosphericScattering.smoothstep(
                    -0.04F, 0.05F, light.y);
            float source = dayFactor >= 0.5F ? 1F : lunar;
            godRays = RenderCompat.value(
                    HorizonClientConfig.GODRAY_INTENSITY, 0.55F)
                    * AtmosphericScattering.smoothstep(0.12F, 0.45F, facing)
                    * wide * up * source * (1F - 0.7F * rain) * exposure;
        }

        // Ambient light from the brighter of block light and sky light,
        // smoothed over time.
        int blockLight = level.getBrightness(LightLayer.BLOCK, camera.blockPos);
        // Block light is weighted 1.4 and sky light by skyFactor, and the brighter wins.
        float brighterLight = Math.max(curve(blockLight / 15F) * 1.4F,
                curve(skyLight / 15F) * skyFactor);
        // Even total darkness keeps 0.08 of ambient light.
        float targetAmbient = Math.clamp(brighterLight + 0.06F, 0.08F, 1.2F);
        // Eases with a 0.4 s time constant, slightly faster than exposure.
        ambient += (targetAmbient - ambient)
                * (1F - (float) Math.exp(-seconds / 0.4F));

        double cameraX = camera.pos.x;
        double cameraY = camera.pos.y;
        double cameraZ = camera.pos.z;

        // Created lazily on the first write; close resets it so the next write creates a new one.
        MappableRingBuffer buffers = ring;
        if (buffers == null) {
            buffers = new MappableRingBuffer(() -> "Genesis frame",
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, SIZE);
            ring = buffers;
        }
        GpuBuffer target = buffers.currentBuffer();
        try (GpuBuffer.MappedView mapped = RenderSystem.getDevice()
                .createCommandEncoder()
                .mapBuffer(target, false, true)) {
            // The order must match the shader's uniform block.
            Std140Builder.intoBuffer(mapped.data())
                    .putMat4f(inverseView)
                    .putVec4(light.x, light.y, light.z, dayFactor)
                    .putVec4(colour[0], colour[1], colour[2], 1F - dayFactor)
                    .putVec4(camera.fogData.color.x, camera.fogData.color.y,
                            camera.fogData.color.z, rain)
                    .putVec4(density, FALLOFF, level.getSeaLevel(),
                            0.34F * (1F - 0.8F * rain))
                    .putVec4((float) camera.pos.y, renderDistance, lunar,
                            humidity)
                    // Rim: intensity, band width in pixels, 0.12, and a
                    // distance derived from the render distance.
                    .putVec4(RenderCompat.value(HorizonClientConfig.RIM_INTENSITY, 0.38F), rimBand, 0.12F,
                            Math.clamp(renderDistance * 0.5F, 32F, 128F))
                    // .w: grading strength.
                    .putVec4(grade.red(), grade.green(), grade.blue(),
                            gradeStrength)
                    // Bloom: strength, threshold, gather, amount.
                    .putVec4(bloom, threshold, gather,
                            0.75F + 0.25F * (1F - dayFactor))
                    // Switches, and a clock in seconds that wraps every hour.
                    .putVec4(fog ? 1F : 0F, switches[1] ? 1F : 0F,
                            switches[2] ? 1F : 0F,
                            (now / 1_000_000L % 3_600_000L) / 1000F)
                    .putVec4(width, height, 1F / width,
                            1F / height)
                    // God rays: strength, sample count, 0.965 and 0.92.
                    .putVec4(godRays,
                            RenderCompat.value(HorizonClientConfig.GODRAY_SAMPLES, 24), 0.965F, 0.92F)
                    .putVec4(lights, cinematicLights ? 1F : 0F, ambient, placed)
                    // .xyz: the camera's fractional position; .w: sky-light
                    // exposure.
                    .putVec4((float) (cameraX - Math.floor(cameraX)),
                            (float) (cameraY - Math.floor(cameraY)),
                            (float) (cameraZ - Math.floor(cameraZ)),
                            exposure);
        }
        return target;
    }

    /**
     * Maps a 0..1 light level onto a curve that stays low for dim light and
     * rises steeply toward full light, reaching 1 at level 1.
     */
    private static float curve(float level) {
        // 0.5 maps to 0.5 / 2.5 = 0.2. 0 stays 0 and 1 stays 1.
        return level / (4F - 3F * level);
    }

    /** Advances the ring buffer. */
    public void rotate() {
        // Before the first write, or after close, there is no ring and this does nothing.
        MappableRingBuffer buffers = ring;
        if (buffers != null) {
            buffers.rotate();
        }
    }

    /**
     * Calling this again, or before any write, does nothing.
     */
    public void close() {
        MappableRingBuffer buffers = ring;
        if (buffers != null) {
            buffers.close();
            ring = null;
        }
    }
}
