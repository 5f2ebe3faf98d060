/*
 * Does all its work on the calling thread within the frame, where vanilla compiles sections on
 * background workers and uploads them later.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.CustomCloudsRenderer;
import net.neoforged.neoforge.client.CustomEnvironmentEffectsRendererManager;
import net.neoforged.neoforge.client.CustomWeatherEffectRenderer;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.NeoForgeEnvironmentAttributes;

import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's LevelRenderer. A frame (renderLevel) extracts the camera, fog and sky state,
 * posts the fog events and the level stages the mod listens to in the game's order (AfterSky,
 * AfterTranslucentParticles, AfterLevel), compiles the dirty sections around the camera through the baked
 * block models and the block colours, and runs the custom cloud and weather renderers the environment
 * attributes name. Nothing is drawn.
 */
public class LevelRenderer {
    /**
     * Covers only the 27 sections around the camera, where vanilla covers the whole render
     * distance.
     */
    private static final int SECTION_RADIUS = 1;
    private static final long FADE_NANOS = 0L;
    private final SkyRenderer skyRenderer = new SkyRenderer();
    private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
    private final LevelRenderState levelRenderState = new LevelRenderState();
    private final Map<SectionPos, SectionRenderDispatcher.RenderSection> sections = new HashMap<>();
    private Map<BlockState, BlockStateModel> blockModels = Map.of();
    private @Nullable ChunkSectionsToRender lastChunks;
    private int ticks;

    /** The models a section compile reads: the baking result after ModelEvent.ModifyBakingResult. */
    public void setBlockModels(Map<BlockState, BlockStateModel> models) {
        blockModels = models;
        allChanged();
    }

    public @Nullable RenderTarget getCloudsTarget() {
        return null;
    }

    public @Nullable ChunkSectionsToRender lastChunks() {
        return lastChunks;
    }

    public void allChanged() {
        sections.clear();
    }

    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        sections.values().forEach(section -> {
            SectionPos pos = section.getPos();
            if (pos.x() >= minX && pos.x() <= maxX && pos.y() >= minY && pos.y() <= maxY && pos.z() >= minZ && pos.z() <= maxZ) {
                section.setDirty();
            }
        });
    }

    /** The client tick's weather: the custom weather renderer's rain tick. */
    public void tick(Camera camera) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        ticks++;
        // With no custom weather renderer nothing ticks, where vanilla ticks its own rain
        // particles and sounds.
        CustomWeatherEffectRenderer weather = CustomEnvironmentEffectsRendererManager.WEATHER.get(
                camera.attributeProbe().getValue(NeoForgeEnvironmentAttributes.CUSTOM_WEATHER_EFFECTS, 1.0F));
        if (weather != null) weather.tickRain(level, ticks, camera);
    }

    public void renderLevel(Camera camera, float partialTick, Matrix4fc modelView) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        EnvironmentAttributeProbe probe = camera.attributeProbe();
        CameraRenderState view = levelRenderState.cameraRenderState;
        view.pos = camera.position();
        view.blockPos = camera.blockPosition();
        view.fogType = camera.getFluidInCamera();
        setupFog(camera, partialTick, probe, view, minecraft.options.getEffectiveRenderDistance() * 16.0F);

        skyRenderer.extractRenderState(level, partialTick, camera, levelRenderState.skyRenderState);
        skyRenderer.renderSunMoonAndStars(new PoseStack(), levelRenderState.skyRenderState);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterSky(levelRenderState, modelView));

        compileSections(camera);
        lastChunks = prepareChunkRenders(modelView);

        CustomCloudsRenderer clouds = CustomEnvironmentEffectsRendererManager.CLOUDS.get(
                probe.getValue(NeoForgeEnvironmentAttributes.CUSTOM_CLOUDS, partialTick));
        CloudStatus cloudStatus = minecraft.options.cloudStatus().get();
        // Without a custom clouds renderer no clouds run, where vanilla falls back to its own
        // cloud renderer.
        if (clouds != null && cloudStatus != CloudStatus.OFF) {
            clouds.renderClouds(levelRenderState, view.pos, cloudStatus, probe.getValue(EnvironmentAttributes.CLOUD_COLOR, partialTick),
                    probe.getValue(EnvironmentAttributes.CLOUD_HEIGHT, partialTick), minecraft.options.getEffectiveRenderDistance(), modelView);
        }

        minecraft.particleEngine.render(camera, partialTick);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentParticles(levelRenderState, modelView));

        weatherEffectRenderer.extractRenderState(level, ticks, partialTick, view.pos, minecraft.options.weatherRadius().get(),
                levelRenderState.weatherRenderState);
        CustomWeatherEffectRenderer weather = CustomEnvironmentEffectsRendererManager.WEATHER.get(
                probe.getValue(NeoForgeEnvironmentAttributes.CUSTOM_WEATHER_EFFECTS, partialTick));
        // Without a custom weather renderer no rain or snow runs, where vanilla draws its own.
        if (weather != null) {
            weather.renderSnowAndRain(levelRenderState, levelRenderState.weatherRenderState, new MultiBufferSource() {}, view.pos);
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterLevel(levelRenderState, modelView));
    }

    /** The fog colour and distances from the environment, as the fog events leave them. */
    private static void setupFog(Camera camera, float partialTick, EnvironmentAttributeProbe probe, CameraRenderState view,
            float renderDistance) {
        boolean water = view.fogType == FogType.WATER;
        int rgb = probe.getValue(water ? EnvironmentAttributes.WATER_FOG_COLOR : EnvironmentAttributes.FOG_COLOR, partialTick);
        ViewportEvent.ComputeFogColor colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick,
                (rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F));
        FogData fog = view.fogData;
        fog.color.set(colour.getRed(), colour.getGreen(), colour.getBlue(), 1.0F);
        fog.renderDistanceStart = renderDistance - 16.0F;
        fog.renderDistanceEnd = renderDistance;
        // Only water and atmospheric fog are set; vanilla also has lava, powder snow, blindness
        // and darkness fog.
        fog.environmentalStart = water ? -8.0F : probe.getValue(EnvironmentAttributes.FOG_START_DISTANCE, partialTick);
        fog.environmentalEnd = water ? probe.getValue(EnvironmentAttributes.WATER_FOG_END_DISTANCE, partialTick)
                : probe.getValue(EnvironmentAttributes.FOG_END_DISTANCE, partialTick);
        fog.skyEnd = Math.min(renderDistance, probe.getValue(EnvironmentAttributes.SKY_FOG_END_DISTANCE, partialTick));
        fog.cloudEnd = renderDistance * 2.0F;
        NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, partialTick,
                view.fogType == FogType.NONE ? FogType.ATMOSPHERIC : view.fogType, fog));
    }

    /** Compiles every dirty section near the camera: each block's model parts, their unhidden quads and tints. */
    private void compileSections(Camera camera) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        SectionPos centre = SectionPos.of(camera.blockPosition());
        long now = System.nanoTime();
        List<BlockStateModelPart> parts = new ArrayList<>();
        RandomSource random = RandomSource.create();
        for (int sx = -SECTION_RADIUS; sx <= SECTION_RADIUS; sx++) {
            for (int sy = -SECTION_RADIUS; sy <= SECTION_RADIUS; sy++) {
                for (int sz = -SECTION_RADIUS; sz <= SECTION_RADIUS; sz++) {
                    SectionPos at = new SectionPos(centre.x() + sx, centre.y() + sy, centre.z() + sz);
                    SectionRenderDispatcher.RenderSection section =
                            sections.computeIfAbsent(at, SectionRenderDispatcher.RenderSection::new);
                    if (!section.isDirty()) continue;
                    int quads = 0;
                    for (int i = 0; i < 4096; i++) {
                        BlockPos pos = new BlockPos(at.x() * 16 + (i & 15), at.y() * 16 + (i >> 8), at.z() * 16 + (i >> 4 & 15));
                        BlockState state = level.getBlockState(pos);
                        BlockStateModel model = blockModels.get(state);
                        if (model == null) continue;
                        parts.clear();
                        // Seeds with the packed position, where vanilla seeds from the block
                        // state's position seed, so randomly chosen model variants can differ.
                        random.setSeed(pos.asLong());
                        model.collectParts(level, pos, state, random, parts);
                        for (BlockStateModelPart part : parts) {
                            quads += emit(part.getQuads(null), state, level, pos);
                            for (Direction side : Direction.values()) {
                                // Faces are kept only against air, where vanilla checks whether
                                // the neighbour's shape hides the face.
                                if (level.getBlockState(pos.relative(side)).isAir()) quads += emit(part.getQuads(side), state, level, pos);
                            }
                        }
                    }
                    section.upload(quads, now, FADE_NANOS);
                }
            }
        }
    }

    private static int emit(List<BakedQuad> quads, BlockState state, ClientLevel level, BlockPos pos) {
        for (BakedQuad quad : quads) {
            Minecraft.getInstance().getBlockColors().getColor(state, level, pos, quad.materialInfo().tintIndex());
        }
        return quads.size();
    }

    private ChunkSectionsToRender prepareChunkRenders(Matrix4fc modelView) {
        long now = System.nanoTime();
        int count = 0, quads = 0;
        for (SectionRenderDispatcher.RenderSection section : sections.values()) {
            // Sections are not frustum or occlusion culled here as vanilla does.
            if (section.getVisibility(now) <= 0.0F) continue;
            count++;
            quads += section.quadCount();
        }
        return new ChunkSectionsToRender(count, quads);
    }
}
