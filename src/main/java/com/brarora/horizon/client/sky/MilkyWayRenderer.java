package com.brarora.horizon.client.sky;

import com.brarora.core.perf.GenesisProfiler;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.render.RenderCompat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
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
 * The band of the Milky Way across the overworld night sky, painted from a photograph.
 *
 * <p>The band is oriented by the galactic pole and centre from {@link StarCatalog}.
 */
public final class MilkyWayRenderer {

    /**
     * Photograph of the band, mapped around the sphere.
     */
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "genesis_horizon", "textures/sky/milky_way.png");

    /**
     * Sphere tessellation, 48 around by 24 up. The draw call is given their product.
     */
    private static final int AROUND = 48;
    private static final int UP = 24;
    private static @Nullable RenderPipeline pipeline;
    private static @Nullable GpuBuffer sphere;

    /** Pose the sphere into world space, built by {@link CelestialSky#starPose}. */
    private static final Matrix4f POSE = new Matrix4f();
    /** Galactic pole and centre as matrix columns, handed to the shader. */
    private static final Matrix4f GALAXY = new Matrix4f();

    private MilkyWayRenderer() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, event -> {
            pipeline = SkyDraw.builder("milky_way", "milky_way", "milky_way", BlendFunction.ADDITIVE,
                            DefaultVertexFormat.POSITION)
                    .withSampler("Sampler0")
                    .build();
            event.registerPipeline(pipeline);
        });
        // Failures are handed to RenderCompat instead of breaking the frame, and the timer stops
        // even on early return or failure.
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

    /** Draw the band when the overworld sky is dark enough to show it. */
    private static void render(RenderLevelStageEvent.AfterSky event) {
        RenderPipeline current = pipeline;
        Minecraft minecraft = Minecraft.getInstance();
        SkyRenderState sky = event.getLevelRenderState().skyRenderState;
        // Only overworld skies get the band, and only while both the config and the sky feature
        // allow it.
        if (current == null || minecraft.level == null || sky.skybox != DimensionType.Skybox.OVERWORLD
                || !RenderCompat.on(HorizonClientConfig.MILKY_WAY) || !RenderCompat.allowed(RenderCompat.Feature.SKY)) {
            return;
        }

        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        EnvironmentAttributeProbe probe = minecraft.gameRenderer.getMainCamera().attributeProbe();
        float stars = probe.getValue(EnvironmentAttributes.STAR_BRIGHTNESS, partialTick);
        // Fades in as star brightness rises from 0.12 to 0.42.
        float visible = SkyDraw.smoothstep(0.12F, 0.42F, stars) * RenderCompat.value(HorizonClientConfig.MILKY_WAY_INTENSITY, 1.0F);
        // Below one percent the band adds nothing visible, so the draw is skipped.
        if (visible < 0.01F) {
            return;
        }
        // Built lazily on the first frame the band is visible.
        if (sphere == null) {
            sphere = SkyDraw.sphere("Genesis Milky Way", AROUND, UP);
        }

        AbstractTexture photograph = minecraft.getTextureManager().getTexture(TEXTURE);
        float starAngle = probe.getValue(EnvironmentAttributes.STAR_ANGLE, partialTick) * Mth.DEG_TO_RAD;
        // The same star pose, once against the view and once against identity for the rotation alone.
        CelestialSky.starPose(POSE, event.getModelViewMatrix(), starAngle);
        CelestialSky.starPose(ROTATION, IDENTITY, starAngle);
        // Column 1 of the rotation: where the sky's up axis points.
        OFFSET.set(ROTATION.m10(), ROTATION.m11(), ROTATION.m12()).normalize();
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
                .writeTransform(POSE, MODULATOR.set(1.0F, 1.0F, 1.0F, visible), OFFSET, GALAXY);

        // Wraps around in u, clamped in v.
        GpuSampler sampler = RenderSystem.getSamplerCache()
                .getSampler(AddressMode.REPEAT, AddressMode.CLAMP_TO_EDGE, FilterMode.LINEAR, FilterMode.LINEAR, false);
        SkyDraw.draw("Genesis Milky Way", current, sphere, AROUND * UP, transforms,
                photograph.getTextureView(), sampler);
    }

    /** Reused across frames. */
    private static final Matrix4f ROTATION = new Matrix4f();
    /**
     * Passed as the view so the resulting pose carries the star rotation alone.
     */
    private static final Matrix4f IDENTITY = new Matrix4f();
    private static final Vector4f MODULATOR = new Vector4f();
    private static final Vector3f OFFSET = new Vector3f();

    static {
        // Pole in column 0, centre in column 1.
        float[] pole = StarCatalog.galacticPole();
        float[] centre = StarCatalog.galacticCentre();
        // A new matrix is identity, so it is zeroed to leave columns 2 and 3 empty.
        GALAXY.zero();
        // w is 0 because these are directions, not positions.
        GALAXY.setColumn(0, new Vector4f(pole[0], pole[1], pole[2], 0.0F));
        GALAXY.setColumn(1, new Vector4f(centre[0], centre[1], centre[2], 0.0F));
    }

    /**
     * Declared last but only used once rendering starts, by which time class setup is complete.
     */
    public static final GenesisProfiler.Timer TIMER = GenesisProfiler.timer("milky_way", GenesisProfiler.Scope.CLIENT);
}
