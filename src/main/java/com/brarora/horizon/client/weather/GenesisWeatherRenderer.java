/*
 * Draws rain and snow as wind-sheared strips and runs the per-tick rain splashes, rain sound and
 * hail taps, taking over from vanilla whenever the weather-rendering setting is on.
 * renderSnowAndRain builds one vertex buffer with every rain quad first and every snow quad after
 * it, then issues two indexed draws from it with the rain and snow textures. emit turns each
 * visible column into one quad, dropping columns by distance and a per-cell hash and leaning the
 * top edge away from the wind. Three pieces of state outlive a call: the strip-size table filled
 * once in the constructor, the snow scroll phases advanced each frame, and a counter that spaces
 * the rain sound across ticks.
 */
package com.brarora.horizon.client.weather;

import com.brarora.core.environment.WeatherShelter;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.atmosphere.CameraShelter;
import com.brarora.horizon.client.atmosphere.WindField;
import com.brarora.horizon.weather.HailBurst;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.rendertype.OutputTarget;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.CustomWeatherEffectRenderer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Renders the vanilla weather columns with a wind lean (see {@link WindField}) instead of
 * straight-down streaks. Opacity scales with precipitation intensity, columns are thinned by
 * density, and storms add a second, faster snow layer.
 */
public final class GenesisWeatherRenderer implements CustomWeatherEffectRenderer {

  /**
   * Each texture is bound as Sampler0 for one slice of the shared quad buffer: rain for the first
   * slice, snow for the second.
   */
  private static final Identifier RAIN_TEXTURE = Identifier.withDefaultNamespace("textures/environment/rain.png");
  private static final Identifier SNOW_TEXTURE = Identifier.withDefaultNamespace("textures/environment/snow.png");

  /** Rain lean: sideways blocks per block of fall at full wind. */
  private static final float RAIN_LEAN = 0.2f;

  /** Snow lean in calm weather and in storms. */
  private static final float SNOW_LEAN = 0.15f;

  /**
   * Reached when the storm factor is 1 and blended from SNOW_LEAN below that, so at factor 0.5 and
   * full wind the snow lean is 0.25.
   */
  private static final float STORM_SNOW_LEAN = 0.35f;

  /** Upper bound on a column's sideways shear, in blocks. */
  private static final float MAX_LEAN_BLOCKS = 6f;

  /** Distances over which near rain columns fade in when rain particles are enabled. */
  private static final float DROP_HANDOVER_NEAR = 3f;

  /**
   * The handover curve reaches 1 at this distance, so columns farther out keep their full opacity.
   */
  private static final float DROP_HANDOVER_FAR = 13f;

  /** Hail taps per tick at full hail and full exposure. */
  private static final float HAIL_TAPS_PER_TICK = 1.8f;

  /**
   * Taps land up to this many blocks from the camera on x and z, because nextInt(15) - 7 gives -7
   * to 7.
   */
  private static final int HAIL_SOUND_SPREAD = 7;

  /** Snow scroll rates, in texture strips per tick. */
  private static final float SNOW_BASE_FALL = 1f / 512f;

  /**
   * Scaled by intensity and the storm factor into the fall rate, so at full intensity and full
   * storm the fall phase gains 1/125 per tick. SNOW_BASE_FALL enters only the drift rate.
   */
  private static final float SNOW_EXTRA_FALL = 1f / 125f;

  /** Sideways drift as a fraction of the fall rate, scaled by wind. */
  private static final float SNOW_SKEW = 0.3f;

  /** Scroll phases of the snow texture, kept between frames. */
  private float snowFallPhase;
  /**
   * Both phases are wrapped into [0,1) each frame, so they stay bounded over long sessions.
   */
  private float snowDriftPhase;

  /** Per-cell horizontal strip sizes, as in vanilla. */
  private final float[] columnSizeX = new float[1024];
  /**
   * 32 by 32 table read as z * 32 + x with the camera's cell at (16, 16).
   */
  private final float[] columnSizeZ = new float[1024];

  /** Counter throttling the rain sound. */
  private int rainSoundTime;

  /**
   * Each entry is the unit vector perpendicular to the cell's offset from the centre, so a strip
   * is turned side-on to the camera; for x 20, z 16 the offset is (4, 0) and the entry is sizeX 0,
   * sizeZ 1.
   */
  public GenesisWeatherRenderer() {
    for (int z = 0; z < 32; z++) {
      for (int x = 0; x < 32; x++) {
        float dx = x - 16;
        float dz = z - 16;
        float length = Mth.length(dx, dz);
        columnSizeX[z * 32 + x] = -dz / length;
        columnSizeZ[z * 32 + x] = dx / length;
      }
    }
  }

  /**
   * Returns true once it owns the weather, even when nothing is drawn, so vanilla does not draw
   * its own columns on top.
   */
  @Override
  public boolean renderSnowAndRain(LevelRenderState levelRenderState, WeatherRenderState weatherState,
                                   MultiBufferSource bufferSource, Vec3 cameraPos) {
    ClientLevel level = Minecraft.getInstance().level;
    if (level == null || !HorizonClientConfig.WEATHER_RENDERING.getAsBoolean()) {
      // Returning false leaves the weather to vanilla.
      return false;
    }
    int columns = weatherState.rainColumns.size() + weatherState.snowColumns.size();
    if (columns == 0) {
      return true;
    }

    // Storm factor from intensity and wind; density thins the columns in light weather.
    float precipitationStrength = GenesisWeather.intensity(level);
    float wind = GenesisWeather.wind(level);
    float localWind = (float) WindField.gust(level);
    Vec3 windDir = WindField.direction(level);
    // The storm factor is 0 at intensity 0.55 and wind 0.5, and intensity 0.8 with wind 0.7 gives
    // 0.55 + 0.24 = 0.79. Density runs from 0.22 with no precipitation, keeping about a fifth of
    // the columns, up to 1, keeping them all.
    float heavy = Mth.clamp((precipitationStrength - 0.55f) * 2.2f + (wind - 0.5f) * 1.2f, 0f, 1f);
    float density = Mth.clamp(0.22f + 0.78f * precipitationStrength, 0f, 1f);
    // Vanilla's fade-in intensity is scaled from 0.4 at zero precipitation up to 1.0 at full
    // precipitation.
    float alpha = weatherState.intensity * (0.4f + 0.6f * precipitationStrength);
    TextureManager textures = Minecraft.getInstance().getTextureManager();
    AbstractTexture rainTexture = textures.getTexture(RAIN_TEXTURE);
    AbstractTexture snowTexture = textures.getTexture(SNOW_TEXTURE);
    RenderTarget weatherTarget = OutputTarget.WEATHER_TARGET.getRenderTarget();
    GpuTextureView colorTexture = weatherTarget.getColorTextureView();
    GpuTextureView depthTexture = weatherTarget.getDepthTextureView();
    // The chosen pipeline also supplies the vertex format used for the upload below.
    RenderPipeline pipeline = Minecraft.useShaderTransparency()
        ? RenderPipelines.WEATHER_DEPTH_WRITE : RenderPipelines.WEATHER_NO_DEPTH_WRITE;

    int rainQuads;
    int snowQuads;
    GpuBuffer vertexBuffer;
    GpuBuffer indexBuffer;
    VertexFormat.IndexType indexType;
    // Four vertices per quad and two quads per column covers the worst case, in which each snow
    // column gets both a base quad and a storm quad.
    try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(columns * 2 * DefaultVertexFormat.PARTICLE.getVertexSize() * 4)) {
      // Rain first, snow directly after it: the draw offsets below slice the index buffer.
      BufferBuilder builder = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
      // Gust and global wind multiply, so with both at 1 a 10-block rain column is sheared 2
      // blocks.
      float rainLean = RAIN_LEAN * wind * localWind;
      // Near rain columns fade out when rain particles are enabled.
      boolean rainDrops = HorizonClientConfig.PARTICLES.getAsBoolean()
          && HorizonClientConfig.RAIN_DENSITY.getAsDouble() > 0;
      // When rain particles are on, near columns fade so the particles take over close to the
      // camera.
      rainQuads = emit(builder, weatherState.rainColumns, cameraPos, 1f, weatherState.radius, alpha,
          density, windDir, rainLean, 0f, 0f, 1f, 0, rainDrops);

      // Snow scrolls along its strips; the phases advance with game time.
      float dt = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaTicks();
      float fallRate = SNOW_EXTRA_FALL * (0.35f * precipitationStrength + 0.65f * heavy);
      float swirlRate = (SNOW_BASE_FALL + fallRate) * SNOW_SKEW * wind;
      // Advancing by game-time ticks rather than once per frame keeps the scroll speed independent
      // of frame rate.
      snowFallPhase = Mth.frac(snowFallPhase + fallRate * dt);
      snowDriftPhase = Mth.frac(snowDriftPhase + swirlRate * dt);
      // Negated so the fall phase is subtracted from v while the drift phase is added to u.
      float snowFallOffset = -snowFallPhase;
      float snowDriftOffset = snowDriftPhase;
      float snowLean = Mth.lerp(heavy, SNOW_LEAN * wind, STORM_SNOW_LEAN * wind) * localWind;
      // Salt 0 matches the rain layer, so rain and snow thin out the same cells.
      snowQuads = emit(builder, weatherState.snowColumns, cameraPos, 0.8f, weatherState.radius, alpha,
          density, windDir, snowLean, snowDriftOffset, snowFallOffset, 1f, 0, false);
      if (heavy > 0f) {
        // A second, faster and denser snow layer close to the camera in storms.
        float swirlFall = -Mth.frac(-snowFallOffset * 2f + 0.21f);
        float swirlDrift = Mth.frac(snowDriftOffset * 1.5f + 0.37f);
        // Half the weather radius with a floor of 4, so radius 10 gives 5 and radius 6 gives 4.
        int swirlRadius = Math.max(4, weatherState.radius / 2);
        // Density 1 keeps every column within the radius, because the hash is always below 1, and
        // vScale 2 repeats the texture twice as often along the height. These quads follow the
        // base snow quads, so all snow stays in one contiguous slice.
        snowQuads += emit(builder, weatherState.snowColumns, cameraPos, 0.95f, swirlRadius,
            alpha * heavy, 1f, windDir, snowLean * 1.4f, swirlDrift, swirlFall, 2f, 7919, false);
      }
      // Nothing to upload or draw; the byte builder is still closed on the way out.
      if (rainQuads + snowQuads == 0) {
        return true;
      }

      // The mesh is closed after upload, and the indices come from the shared sequential quad
      // index buffer, sized to the mesh's index count.
      try (MeshData mesh = builder.buildOrThrow()) {
        vertexBuffer = pipeline.getVertexFormat().uploadImmediateVertexBuffer(mesh.vertexBuffer());
        RenderSystem.AutoStorageIndexBuffer sequentialIndices = RenderSystem.getSequentialBuffer(mesh.drawState().mode());
        indexBuffer = sequentialIndices.getBuffer(mesh.drawState().indexCount());
        indexType = sequentialIndices.type();
      }
    }

    // The transform uses the current model-view matrix with a white colour modulator, zero offset
    // and an identity texture matrix.
    GpuBufferSlice transformUniforms = RenderSystem.getDynamicUniforms().writeTransform(
        RenderSystem.getModelViewMatrix(), new Vector4f(1, 1, 1, 1), new Vector3f(), new Matrix4f());
    // Draws into the weather target's colour and depth without clearing either.
    try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
        () -> "Genesis weather", colorTexture, OptionalInt.empty(), depthTexture, OptionalDouble.empty())) {
      pass.setPipeline(pipeline);
      RenderSystem.bindDefaultUniforms(pass);
      pass.setUniform("DynamicTransforms", transformUniforms);
      // The lightmap is sampled with each vertex's light coordinates.
      pass.bindTexture("Sampler2", Minecraft.getInstance().gameRenderer.lightmap(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
      pass.setIndexBuffer(indexBuffer, indexType);
      pass.setVertexBuffer(0, vertexBuffer);
      // The snow slice starts at rainQuads, which holds only because every rain quad was emitted
      // before any snow quad.
      draw(pass, rainTexture, 0, rainQuads);
      draw(pass, snowTexture, rainQuads, snowQuads);
    }
    return true;
  }

  /**
   * Each quad takes six indices in the sequential quad buffer, so firstQuad 10 starts at index 60.
   */
  private static void draw(RenderPass pass, AbstractTexture texture, int firstQuad, int quads) {
    if (quads <= 0) {
      return;
    }
    pass.bindTexture("Sampler0", texture.getTextureView(), texture.getSampler());
    pass.drawIndexed(0, firstQuad * 6, quads * 6, 1);
  }

  /**
   * Appends one four-vertex quad per column that passes the radius, hash, opacity and table-bounds
   * checks, and returns how many it appended; the caller relies on that count to slice the buffer.
   */
  private int emit(VertexConsumer builder, List<WeatherEffectRenderer.ColumnInstance> columns, final Vec3 cameraPos,
                   float maxAlpha, int radius, float alpha, float density, Vec3 windDir, float lean,
                   float uOffset, float vOffset, float vScale, int salt, boolean handOver) {
    // Skips a layer whose overall alpha is too faint to see, which also covers a storm layer while
    // the storm factor is near 0.
    if (columns.isEmpty() || alpha <= 0.003f) {
      return 0;
    }
    float radiusSq = radius * radius;
    int emitted = 0;
    for (WeatherEffectRenderer.ColumnInstance column : columns) {
      // Measured from the block centre, relative to the camera.
      float columnX = (float) ((column.x() + 0.5) - cameraPos.x);
      float columnZ = (float) ((column.z() + 0.5) - cameraPos.z);
      float distSq = columnX * columnX + columnZ * columnZ;
      if (distSq > radiusSq) {
        continue;
      }
      // Thin out columns by density, seeded per layer.
      if (columnNoise(column.x(), column.z(), salt) >= density) {
        continue;
      }
      // The opacity runs from maxAlpha at the camera down to 0.5 at the radius.
      // For example, maxAlpha 1 at half the radius squared gives 0.75 * alpha.
      float opacity = Mth.lerp(Math.min(distSq / radiusSq, 1f), maxAlpha, 0.5f) * alpha;
      if (handOver) {
        // With rain particles on, a column 8 blocks away keeps half its opacity and one within 3
        // blocks vanishes.
        opacity *= handover(Mth.sqrt(distSq));
      }
      if (opacity <= 0f) {
        continue;
      }
      int color = ARGB.white(opacity);
      // Maps the column's offset from the camera's cell into the 32 by 32 table; a column 3 east
      // and 2 south lands at (2 + 16) * 32 + 3 + 16 = 595.
      int index = (column.z() - Mth.floor(cameraPos.z) + 16) * 32 + column.x() - Mth.floor(cameraPos.x) + 16;
      if (index < 0 || index >= this.columnSizeX.length) {
        continue;
      }
      // Halved so the strip spans one block in total, centred on the column.
      float stripX = this.columnSizeX[index] / 2f;
      float stripZ = this.columnSizeZ[index] / 2f;
      float bottom = (float) (column.bottomY() - cameraPos.y);
      float top = (float) (column.topY() - cameraPos.y);
      float fall = column.topY() - column.bottomY();
      // The top edge is shifted against the wind; the clamp bounds the shear.
      float shear = Math.min(lean * fall, MAX_LEAN_BLOCKS);
      // Only the top two vertices get the offset, so the bottom edge stays on its column.
      float shearX = (float) (-windDir.x * shear);
      float shearZ = (float) (-windDir.z * shear);
      float u0 = column.uOffset() + uOffset;
      float u1 = u0 + 1f;
      // v repeats every four blocks of height, and vScale 2 makes it repeat every two.
      float v0 = column.bottomY() * 0.25f * vScale + column.vOffset() + vOffset;
      float v1 = column.topY() * 0.25f * vScale + column.vOffset() + vOffset;
      // Vertices go top-left, top-right, bottom-right, bottom-left, which the QUADS mode turns
      // into one quad.
      builder.addVertex(columnX - stripX + shearX, top, columnZ - stripZ + shearZ).setUv(u0, v0).setColor(color).setLight(column.lightCoords());
      builder.addVertex(columnX + stripX + shearX, top, columnZ + stripZ + shearZ).setUv(u1, v0).setColor(color).setLight(column.lightCoords());
      builder.addVertex(columnX + stripX, bottom, columnZ + stripZ).setUv(u1, v1).setColor(color).setLight(column.lightCoords());
      builder.addVertex(columnX - stripX, bottom, columnZ - stripZ).setUv(u0, v1).setColor(color).setLight(column.lightCoords());
      emitted++;
    }
    return emitted;
  }

  /** 0 at {@link #DROP_HANDOVER_NEAR}, smoothly 1 at {@link #DROP_HANDOVER_FAR}. */
  private static float handover(float distance) {
    // Smoothstep between the two distances.
    float t = Mth.clamp((distance - DROP_HANDOVER_NEAR) / (DROP_HANDOVER_FAR - DROP_HANDOVER_NEAR), 0f, 1f);
    return t * t * (3f - 2f * t);
  }

  /** Deterministic [0,1) per column. */
  private static float columnNoise(int x, int z, int salt) {
    // The int coordinates and salt widen to long, are multiplied by fixed odd 64-bit constants and
    // XORed, and the xor-shift and multiply rounds below mix the bits further. The same cell and
    // salt always give the same value.
    long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ salt * 0x165667B19E3779F9L;
    h ^= h >>> 31;
    h *= 0xBF58476D1CE4E5B9L;
    h ^= h >>> 29;
    // Keeps the top 24 bits and divides by 2^24, giving a value in [0, 1).
    return (h >>> 40) / (float) (1 << 24);
  }

  /**
   * Spawns rain splash particles and plays the rain sound with this renderer's own density:
   * {@code 0.225 * area * level^2}, times 0.25 plus up to 1.25 with intensity. Also plays the
   * hail clatter.
   */
  @Override
  public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
    // Returning false hands rain ticking back to vanilla; true is returned even when it is not
    // raining, so vanilla stays idle.
    if (!HorizonClientConfig.WEATHER_RENDERING.getAsBoolean()) {
      return false;
    }
    float rainLevel = level.getRainLevel(1f);
    if (rainLevel <= 0f) {
      return true;
    }
    float intensity = GenesisWeather.intensity(level);
    Minecraft minecraft = Minecraft.getInstance();
    ParticleStatus particles = minecraft.options.particles().get();
    int radius = minecraft.options.weatherRadius().get();
    // Seeded from the tick count, so the same tick always picks the same sample columns.
    RandomSource random = RandomSource.createThreadLocalInstance((long) ticks * 312987231L);
    BlockPos cameraPos = BlockPos.containing(camera.position());
    BlockPos splashAt = null;
    int diameter = 2 * radius + 1;
    // With a weather radius of 10 the diameter is 21, and 0.225 * 441 at full rain and full
    // intensity is 99.2 * 1.5 = 148.8. That gives 148 attempts, or 74 with decreased particles,
    // since the cast to int happens before the halving.
    float amount = 0.225F * diameter * diameter * rainLevel * rainLevel * (0.25F + 1.25F * intensity);
    int count = (int) amount / (particles == ParticleStatus.DECREASED ? 2 : 1);
    for (int i = 0; i < count; i++) {
      BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, cameraPos.offset(
          random.nextInt(diameter) - radius, 0, random.nextInt(diameter) - radius));
      // Rejects samples at the world floor, more than 10 blocks above or below the camera, or
      // where the biome gives no rain.
      if (top.getY() <= level.getMinY() || top.getY() > cameraPos.getY() + 10 || top.getY() < cameraPos.getY() - 10
          || precipitationAt(level, top) != Biome.Precipitation.RAIN) {
        continue;
      }
      splashAt = top.below();
      // Minimal particles stop at the first valid sample, which only sets where the sound plays.
      if (particles == ParticleStatus.MINIMAL) {
        break;
      }
      double blockX = random.nextDouble();
      double blockZ = random.nextDouble();
      BlockState block = level.getBlockState(splashAt);
      FluidState fluid = level.getFluidState(splashAt);
      VoxelShape shape = block.getCollisionShape(level, splashAt);
      // The particle sits on whichever is higher at the sampled point: the top of the collision
      // shape or the fluid surface.
      double surface = Math.max(shape.max(Direction.Axis.Y, blockX, blockZ), fluid.getHeight(level, splashAt));
      boolean hot = fluid.is(FluidTags.LAVA) || block.is(Blocks.MAGMA_BLOCK) || CampfireBlock.isLitCampfire(block);
      // Above intensity 0.6 some drops become splashes, with a chance of (intensity - 0.6) * 1.5,
      // which is 0.6 at full intensity.
      ParticleOptions type = hot ? ParticleTypes.SMOKE
          : (intensity > 0.6f && random.nextFloat() < (intensity - 0.6f) * 1.5f ? ParticleTypes.SPLASH : ParticleTypes.RAIN);
      level.addParticle(type, splashAt.getX() + blockX, splashAt.getY() + surface, splashAt.getZ() + blockZ, 0.0, 0.0, 0.0);
    }
    // The counter is compared before it is incremented. Right after a reset it is 0 and the check
    // always fails; from 3 on it always passes, so the sound plays every two to four ticks.
    if (splashAt != null && random.nextInt(3) < this.rainSoundTime++) {
      this.rainSoundTime = 0;
      // Louder and deeper as the rain gets heavier.
      float volume = 0.05F + 0.3F * intensity;
      // Full intensity gives volume 0.35 and pitch 0.85.
      float pitch = 1.1F - 0.25F * intensity;
      // The muffled sound is used when the splash lies more than a block above the camera and the
      // camera is under a blocking surface.
      if (splashAt.getY() > cameraPos.getY() + 1
          && level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, cameraPos).getY() > Mth.floor(cameraPos.getY())) {
        level.playLocalSound(splashAt, SoundEvents.WEATHER_RAIN_ABOVE, SoundSource.WEATHER, volume * 0.5F, pitch * 0.5F, false);
      } else {
        level.playLocalSound(splashAt, SoundEvents.WEATHER_RAIN, SoundSource.WEATHER, volume, pitch, false);
      }
    }
    // Hail runs every raining tick, whether or not a splash position was found.
    hailClatter(level, random, cameraPos, camera);
    return true;
  }

  /** Plays hail taps around the camera, scaled by how exposed the camera is from above. */
  private void hailClatter(ClientLevel level, RandomSource random, BlockPos cameraPos, Camera camera) {
    // Hail strength comes from game time and thunder level; zero or below means no hail this tick.
    float hail = HailBurst.at(level.getGameTime(), level.getThunderLevel(1f));
    if (hail <= 0f) {
      return;
    }
    float exposure = CameraShelter.exposure(WeatherShelter.Arrival.ABOVE);
    if (exposure <= 0.05f) {
      return;
    }
    // A fractional rate is dithered, so a rate of 2.3 gives two taps plus a 30% chance of a third.
    float rate = HAIL_TAPS_PER_TICK * hail * exposure;
    int taps = Mth.floor(rate);
    if (random.nextFloat() < rate - taps) {
      taps++;
    }
    for (int i = 0; i < taps; i++) {
      // Positions spread ±7 blocks horizontally and ±1 vertically around the camera.
      BlockPos at = cameraPos.offset(random.nextInt(HAIL_SOUND_SPREAD * 2 + 1) - HAIL_SOUND_SPREAD,
          random.nextInt(3) - 1, random.nextInt(HAIL_SOUND_SPREAD * 2 + 1) - HAIL_SOUND_SPREAD);
      level.playLocalSound(at, SoundEvents.STONE_HIT, SoundSource.WEATHER, (0.1f + 0.25f * hail) * exposure,
          1.5f + random.nextFloat() * 0.6f, false);
    }
    // An occasional heavier knock at the camera itself.
    if (random.nextFloat() < 0.08f * hail * exposure) {
      // At full hail and exposure this knock has an 8% chance per tick.
      level.playLocalSound(camera.blockPosition(), SoundEvents.STONE_HIT, SoundSource.WEATHER,
          0.45f * hail * exposure, 0.75f + random.nextFloat() * 0.2f, false);
    }
  }

  /** Precipitation at a position; NONE where the client has no chunk loaded. */
  private static Biome.Precipitation precipitationAt(ClientLevel level, BlockPos pos) {
    // Block coordinates are turned into chunk coordinates before the loaded-chunk check.
    if (!level.getChunkSource().hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()))) {
      return Biome.Precipitation.NONE;
    }
    return level.getBiome(pos).value().getPrecipitationAt(pos, level.getSeaLevel());
  }
}
