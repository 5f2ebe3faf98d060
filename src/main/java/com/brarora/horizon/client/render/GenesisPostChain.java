/*
 * Adds a post-processing stage that runs after the level is drawn. It registers seven pipelines,
 * and on each AfterLevel event it reads config switches and light counts to pick the effects. It
 * then writes one shared frame uniform buffer and encodes, in order, an atmosphere pass, optional
 * light-shaft passes and a bloom pyramid over the main render target. Scratch targets and bloom
 * step buffers live in static fields sized to the screen and level count; they are rebuilt when
 * either changes and released when nothing runs or rendering throws. A haze flag set during
 * rendering is read by a fog listener that pulls the fog onset closer.
 */
package com.brarora.horizon.client.render;

import com.brarora.core.perf.GenesisProfiler;
import com.brarora.horizon.client.HorizonClientConfig;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalInt;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryStack;

public final class GenesisPostChain {

    /**
     * Times each post-chain render call; the listener stops it in a finally block, so frames that
     * throw are measured too.
     */
    public static final GenesisProfiler.Timer TIMER =
        GenesisProfiler.timer("post_chain", GenesisProfiler.Scope.CLIENT);

    // Screen blend for composites laid over the scene.
    private static final BlendFunction SCREEN = new BlendFunction(
        SourceFactor.ONE_MINUS_DST_COLOR, DestFactor.ONE);

    /**
     * Used only by the atmosphere pass; the godrays pass has its own vertex shader and the
     * remaining five passes use the vanilla screen quad below.
     */
    private static final Identifier FULLSCREEN_VERTEX = id("post/fullscreen");
    private static final Identifier SCREENQUAD_VERTEX = Identifier.withDefaultNamespace("core/screenquad");

    /**
     * These stay null until registerPipelines runs. render bails out while atmosphere is null, and
     * the light-shaft step also checks its two pipelines.
     */
    private static @Nullable RenderPipeline atmosphere;
    private static @Nullable RenderPipeline prefilter;
    private static @Nullable RenderPipeline downsample;
    private static @Nullable RenderPipeline upsample;
    private static @Nullable RenderPipeline composite;
    private static @Nullable RenderPipeline godrays;
    private static @Nullable RenderPipeline godraysComposite;

    /**
     * Single uniform writer shared by every pass. render writes it once per frame before any pass
     * and rotates it after the last one.
     */
    private static final FrameUniforms FRAME = new FrameUniforms();
    /**
     * Index 0 is atmospheric fog, 1 rim light, 2 colour grading and 3 god rays. The array is
     * refilled at the start of every render and handed to FRAME.write.
     */
    private static final boolean[] SWITCHES = new boolean[4];

    /**
     * The atmosphere pass writes into the main colour texture, so it samples the scene from this
     * copy instead. It is also the marker ensureTargets checks for built targets.
     */
    private static @Nullable TextureTarget scene;
    /**
     * Gets the same size as bloom level 0 and is cleared before each shaft pass.
     */
    private static @Nullable TextureTarget shafts;
    /**
     * All three arrays hold at most {@link BloomPyramid#MAX_LEVELS} levels, so the level count must
     * not exceed it.
     */
    private static final TextureTarget[] LEVELS = new TextureTarget[BloomPyramid.MAX_LEVELS];
    /**
     * DOWN_STEPS[i] holds the texel size of level i - 1 and is filled only for i of at least 1.
     * UP_STEPS[i] holds the texel size of level i + 1 and is filled only below the top level.
     */
    private static final GpuBuffer[] DOWN_STEPS = new GpuBuffer[BloomPyramid.MAX_LEVELS];
    private static final GpuBuffer[] UP_STEPS = new GpuBuffer[BloomPyramid.MAX_LEVELS];
    /**
     * Size and level count of the current scratch set. Zero means nothing is built; release resets
     * all three, which forces ensureTargets to rebuild.
     */
    private static int builtWidth;
    private static int builtHeight;
    private static int builtLevels;

    /** True when haze will wash over the far terrain this frame. */
    private static volatile boolean hazeActive;

    private GenesisPostChain() {
    }

    /**
     * Pipelines are registered on the mod bus; the frame and fog listeners go on the game bus.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, GenesisPostChain::registerPipelines);
        NeoForge.EVENT_BUS.addListener(
            EventPriority.LOW,
            RenderLevelStageEvent.AfterLevel.class,
            event -> {
                long started = GenesisProfiler.start();
                try {
                    render(event);
                } catch (RuntimeException failure) {
                    RenderCompat.fail(RenderCompat.Feature.POST, failure);
                    // After reporting the failure, all targets and step buffers are freed. Because
                    // release zeroes the built size, the next frame that reaches ensureTargets
                    // builds a fresh set.
                    release();
                } finally {
                    GenesisProfiler.stop(TIMER, started);
                }
            });
        // Lowest priority so this runs after other fog listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ViewportEvent.RenderFog.class, GenesisPostChain::thinTheWall);
    }

    public static FrameUniforms frame() {
        return FRAME;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("genesis_horizon", path);
    }

    /**
     * Every pass starts from the vanilla post-processing snippet. The name sets both the pipeline
     * location and the fragment shader: "bloom_down" gives pipeline/post_bloom_down and
     * post/bloom_down in the genesis_horizon namespace.
     */
    private static RenderPipeline.Builder pass(String name, Identifier vertex) {
        return RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
            .withLocation(id("pipeline/post_" + name))
            .withVertexShader(vertex)
            .withFragmentShader(id("post/" + name));
    }

    private static void registerPipelines(RegisterRenderPipelinesEvent event) {
        atmosphere = pass("atmosphere", FULLSCREEN_VERTEX)
            .withSampler("SceneSampler")
            .withSampler("DepthSampler")
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withUniform("GenesisFrame", UniformType.UNIFORM_BUFFER)
            .withUniform("GenesisLights", UniformType.UNIFORM_BUFFER)
            .build();
        godrays = pass("godrays", id("post/godrays"))
            .withSampler("SceneSampler")
            .withSampler("DepthSampler")
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withUniform("GenesisFrame", UniformType.UNIFORM_BUFFER)
            .build();
        godraysComposite = pass("godrays_composite", SCREENQUAD_VERTEX)
            .withSampler("InSampler")
            .withColorTargetState(new ColorTargetState(SCREEN))
            .build();
        prefilter = pass("bloom_prefilter", SCREENQUAD_VERTEX)
            .withSampler("SceneSampler")
            .withSampler("DepthSampler")
            .withUniform("GenesisFrame", UniformType.UNIFORM_BUFFER)
            .build();
        downsample = pass("bloom_down", SCREENQUAD_VERTEX)
            .withSampler("InSampler")
            .withUniform("BloomStep", UniformType.UNIFORM_BUFFER)
            .build();
        // The additive blend lets each upsample add onto the level it targets instead of replacing
        // it.
        upsample = pass("bloom_up", SCREENQUAD_VERTEX)
            .withSampler("InSampler")
            .withUniform("BloomStep", UniformType.UNIFORM_BUFFER)
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .build();
        // The screen blend lays bloom over the scene as src + dst - src*dst, so 0.5 over 0.5
        // becomes 0.75 and never overshoots 1.
        composite = pass("bloom_composite", SCREENQUAD_VERTEX)
            .withSampler("InSampler")
            .withUniform("GenesisFrame", UniformType.UNIFORM_BUFFER)
            .withColorTargetState(new ColorTargetState(SCREEN))
            .build();
        event.registerPipeline(atmosphere);
        event.registerPipeline(prefilter);
        event.registerPipeline(downsample);
        event.registerPipeline(upsample);
        event.registerPipeline(composite);
        event.registerPipeline(godrays);
        event.registerPipeline(godraysComposite);
    }

    /**
     * Reads the switches, exits early when there is nothing to do, sizes the targets, writes the
     * frame uniforms and then encodes the passes on one encoder.
     */
    private static void render(RenderLevelStageEvent.AfterLevel event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // With the master switch off, every effect switch is false and both light counts are zero,
        // so the frame takes the early exit below.
        boolean master = RenderCompat.on(HorizonClientConfig.POST_EFFECTS);
        SWITCHES[0] = master && RenderCompat.on(HorizonClientConfig.ATMOSPHERIC_FOG);
        SWITCHES[1] = master && RenderCompat.on(HorizonClientConfig.RIM_LIGHT);
        SWITCHES[2] = master && RenderCompat.on(HorizonClientConfig.COLOR_GRADING);
        SWITCHES[3] = master && RenderCompat.on(HorizonClientConfig.GODRAYS);
        boolean bloom = master && RenderCompat.on(HorizonClientConfig.BLOOM);
        int lights = master && DynamicLights.enabled() ? DynamicLights.count() : 0;
        int placed = master ? ColouredBlockLights.count() : 0;
        // God rays are left out on purpose: the atmosphere pass can be skipped while shafts still
        // render.
        boolean anyAtmosphere = SWITCHES[0] || SWITCHES[1] || SWITCHES[2] || lights > 0 || placed > 0;

        // Panoramic capture, a missing level, a disallowed feature, unregistered pipelines, or no
        // enabled effect all lead here.
        if (level == null || (!anyAtmosphere && !bloom && !SWITCHES[3])
            || !RenderCompat.allowed(RenderCompat.Feature.POST)
            || atmosphere == null || event.getLevelRenderState().cameraRenderState.isPanoramicMode) {
            // Clearing the flag stops the fog listener from moving the fog onset while post
            // effects are off.
            hazeActive = false;
            if (builtWidth != 0) {
                // Drop the scratch targets while nothing uses them.
                release();
            }
            return;
        }

        RenderTarget main = minecraft.getMainRenderTarget();
        GpuTextureView depth = main.getDepthTextureView();
        // Without a colour or depth texture the frame is skipped, leaving the targets and the haze
        // flag as they were.
        if (main.getColorTexture() == null || depth == null) {
            return;
        }

        int width = main.width;
        int height = main.height;
        // The config value defaults to 6. The resulting count sizes the LEVELS arrays, so it must
        // stay within MAX_LEVELS.
        int wantedLevels = BloomPyramid.levels(width, height,
            RenderCompat.value(HorizonClientConfig.BLOOM_LEVELS, 6));
        // This must come before any pass, since the passes read scene, shafts and LEVELS.
        ensureTargets(width, height, wantedLevels);

        Camera camera = minecraft.gameRenderer.getMainCamera();
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float skyFactor = camera.attributeProbe()
            .getValue(EnvironmentAttributes.SKY_LIGHT_FACTOR, partialTick);
        // The returned buffer is bound by every pass this frame, so the write has to happen before
        // encoding starts.
        GpuBuffer frame = FRAME.write(level, event.getLevelRenderState(), event.getModelViewMatrix(),
            width, height, SWITCHES, lights, placed,
            DynamicLights.quality() == DynamicLightQuality.CINEMATIC, skyFactor);
        // Haze is only flagged when atmospheric fog is on and the camera is not inside a fog
        // medium.
        hazeActive = SWITCHES[0] && event.getLevelRenderState().cameraRenderState.fogType == FogType.NONE;

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // Colour textures are sampled with linear filtering and depth with nearest, both clamped
        // at the edges.
        GpuSampler linear = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);

        if (anyAtmosphere) {
            Entity cameraEntity = minecraft.getCameraEntity();
            // Light data is written only on frames where the atmosphere pass consumes it. The
            // rotate call after the pass pairs with this write.
            GpuBuffer lightBuffer = DynamicLights.write(camera.position(), partialTick,
                minecraft.options.getCameraType().isFirstPerson(), cameraEntity, placed);
            TextureTarget copy = scene;
            // Snapshot the lit image first, then write the graded one over the screen.
            encoder.copyTextureToTexture(main.getColorTexture(), copy.getColorTexture(),
                0, 0, 0, 0, 0, width, height);
            // One full-screen triangle through the shared vanilla post snippet.
            try (RenderPass pass = encoder.createRenderPass(
                () -> "Genesis atmosphere", main.getColorTextureView(), OptionalInt.empty())) {
                pass.setPipeline(atmosphere);
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("GenesisFrame", frame);
                pass.setUniform("GenesisLights", lightBuffer);
                pass.bindTexture("SceneSampler", copy.getColorTextureView(), linear);
                pass.bindTexture("DepthSampler", depth, nearest);
                // Three vertices form one triangle that covers the whole screen; every pass here
                // draws the same way.
                pass.draw(0, 3);
            }
            DynamicLights.rotate();
        }

        // Intensities at or below 0.002 skip both shaft passes. The value comes from the FRAME
        // write made earlier in this call.
        if (SWITCHES[3] && FRAME.godRays() > 0.002F && godrays != null && godraysComposite != null) {
            // Render the shafts into their own target, then screen-blend them onto the scene.
            lightShafts(encoder, main, depth, frame, linear, nearest);
        }

        // Bloom runs last, so it also picks up light added by the atmosphere and shaft passes.
        if (bloom) {
            bloom(encoder, main, depth, frame, linear, nearest);
        }
        // Rotation happens only after all passes have used this frame's buffer; early exits skip
        // it.
        FRAME.rotate();
    }

    /**
     * Draws the shafts into their own target from the current main colour and depth. It then
     * screen-blends that target back over main.
     */
    private static void lightShafts(CommandEncoder encoder, RenderTarget main, GpuTextureView depth,
                                    GpuBuffer frame, GpuSampler linear, GpuSampler nearest) {
        TextureTarget target = shafts;
        try (RenderPass pass = encoder.createRenderPass(
            () -> "Genesis light shafts", target.getColorTextureView(), OptionalInt.of(0))) {
            pass.setPipeline(godrays);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("GenesisFrame", frame);
            pass.bindTexture("SceneSampler", main.getColorTextureView(), linear);
            pass.bindTexture("DepthSampler", depth, nearest);
            pass.draw(0, 3);
        }
        try (RenderPass pass = encoder.createRenderPass(
            () -> "Genesis light shafts composite", main.getColorTextureView(), OptionalInt.empty())) {
            pass.setPipeline(godraysComposite);
            // Linear sampling covers any size difference between the shaft target and main.
            pass.bindTexture("InSampler", target.getColorTextureView(), linear);
            pass.draw(0, 3);
        }
    }

    /**
     * Prefilters main into level 0, halves down the chain, adds each level back up, then
     * screen-blends level 0 onto main. With 3 levels the order is prefilter→L0, L0→L1, L1→L2, then
     * L2 added into L1, L1 added into L0, then a composite of L0.
     */
    private static void bloom(CommandEncoder encoder, RenderTarget main, GpuTextureView depth,
                              GpuBuffer frame, GpuSampler linear, GpuSampler nearest) {
        // This is the count ensureTargets built this frame, which matches the filled entries in
        // LEVELS and the step arrays.
        int levels = builtLevels;
        try (RenderPass pass = encoder.createRenderPass(
            () -> "Genesis bloom prefilter", LEVELS[0].getColorTextureView(), OptionalInt.of(0))) {
            pass.setPipeline(prefilter);
            pass.setUniform("GenesisFrame", frame);
            pass.bindTexture("SceneSampler", main.getColorTextureView(), linear);
            pass.bindTexture("DepthSampler", depth, nearest);
            pass.draw(0, 3);
        }
        // With only one level both loops are skipped, and the composite reads the prefiltered
        // level 0 directly.
        for (int level = 1; level < levels; level++) {
            // The lambda needs an effectively final copy of the loop variable.
            int index = level;
            try (RenderPass pass = encoder.createRenderPass(
                () -> "Genesis bloom down " + index, LEVELS[level].getColorTextureView(), OptionalInt.of(0))) {
                pass.setPipeline(downsample);
                // This holds the texel size of the source level, level - 1.
                pass.setUniform("BloomStep", DOWN_STEPS[level]);
                pass.bindTexture("InSampler", LEVELS[level - 1].getColorTextureView(), linear);
                pass.draw(0, 3);
            }
        }
        // The top level is only ever a source. Each pass adds the level above into the one below,
        // down to level 0.
        for (int level = levels - 2; level >= 0; level--) {
            int index = level;
            // No clear: the upsampled level is added onto this level's contents.
            try (RenderPass pass = encoder.createRenderPass(
                () -> "Genesis bloom up " + index, LEVELS[level].getColorTextureView(), OptionalInt.empty())) {
                pass.setPipeline(upsample);
                pass.setUniform("BloomStep", UP_STEPS[level]);
                pass.bindTexture("InSampler", LEVELS[level + 1].getColorTextureView(), linear);
                pass.draw(0, 3);
            }
        }
        try (RenderPass pass = encoder.createRenderPass(
            () -> "Genesis bloom composite", main.getColorTextureView(), OptionalInt.empty())) {
            pass.setPipeline(composite);
            pass.setUniform("GenesisFrame", frame);
            pass.bindTexture("InSampler", LEVELS[0].getColorTextureView(), linear);
            pass.draw(0, 3);
        }
    }

    /**
     * Reuses the current set when size and level count match and scene exists; otherwise frees
     * everything and builds the targets and step buffers anew.
     */
    private static void ensureTargets(int width, int height, int levels) {
        if (width == builtWidth && height == builtHeight && levels == builtLevels
            && scene != null) {
            return;
        }
        release();
        scene = new TextureTarget("Genesis scene copy", width, height, false);
        shafts = new TextureTarget("Genesis light shafts",
            BloomPyramid.size(width, 0), BloomPyramid.size(height, 0), false);
        for (int level = 0; level < levels; level++) {
            int levelWidth = BloomPyramid.size(width, level);
            int levelHeight = BloomPyramid.size(height, level);
            LEVELS[level] = new TextureTarget("Genesis bloom " + level, levelWidth, levelHeight, false);
            // Level 0 is filled by the prefilter, so it has no down step.
            if (level > 0) {
                DOWN_STEPS[level] = step("down " + level,
                    1.0F / BloomPyramid.size(width, level - 1),
                    1.0F / BloomPyramid.size(height, level - 1), 1.0F);
            }
            // The top level has no up step. With 3 levels, DOWN_STEPS[1] and [2] and UP_STEPS[0]
            // and [1] are filled.
            if (level < levels - 1) {
                UP_STEPS[level] = step("up " + level,
                    1.0F / BloomPyramid.size(width, level + 1),
                    1.0F / BloomPyramid.size(height, level + 1), 1.0F);
            }
        }
        builtWidth = width;
        builtHeight = height;
        builtLevels = levels;
    }

    /**
     * Packs one std140 vec4 of texel x, texel y, weight and 0 into 16 bytes on the stack. The
     * uniform buffer is created from that data before the stack frame is popped.
     */
    private static GpuBuffer step(String name, float texelX, float texelY, float weight) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            Std140Builder builder = Std140Builder.onStack(stack, 16);
            builder.putVec4(texelX, texelY, weight, 0.0F);
            return RenderSystem.getDevice().createBuffer(() -> "Genesis bloom " + name, GpuBuffer.USAGE_UNIFORM, builder.get());
        }
    }

    /**
     * Walks the full arrays, not just builtLevels, so entries left from a larger earlier level
     * count are freed too. Each field is nulled once freed, so a second call does nothing.
     */
    public static void release() {
        if (scene != null) {
            scene.destroyBuffers();
            scene = null;
        }
        if (shafts != null) {
            shafts.destroyBuffers();
            shafts = null;
        }
        for (int level = 0; level < LEVELS.length; level++) {
            if (LEVELS[level] != null) {
                LEVELS[level].destroyBuffers();
                LEVELS[level] = null;
            }
            if (DOWN_STEPS[level] != null) {
                DOWN_STEPS[level].close();
                DOWN_STEPS[level] = null;
            }
            if (UP_STEPS[level] != null) {
                UP_STEPS[level].close();
                UP_STEPS[level] = null;
            }
        }
        builtWidth = 0;
        builtHeight = 0;
        builtLevels = 0;
    }

    /**
     * Pulls the distance-fog onset in to a band before the fog end when haze is active,
     * so the view fades out instead of meeting a hard wall. The fog end is left unchanged.
     */
    private static void thinTheWall(ViewportEvent.RenderFog event) {
        // Only the open-air case is touched, and only while the latest render flagged haze.
        if (!hazeActive || event.getType() != FogType.NONE) {
            return;
        }
        FogData fog = event.getFogData();
        float end = fog.renderDistanceEnd;
        // The band is 8% of the fog end, kept between 8 and 32. An end of 256 gives 20.48; 64
        // gives 5.12, raised to 8; 512 gives 40.96, capped at 32. With end 256 and start 200, the
        // new start is 235.52; a start already past end - band is kept.
        float band = Math.clamp(end * 0.08F, 8.0F, 32.0F);
        fog.renderDistanceStart = Math.max(fog.renderDistanceStart, end - band);
    }
}
