/*
 * Draws an additive glow quad for each planet on the overworld sky after the sky pass. register
 * builds the pipeline during pipeline registration and hooks render into the after-sky stage, with
 * profiler timing and runtime failures passed to RenderCompat.fail. render places each planet from
 * PlanetEphemeris data in a frame built around the ecliptic, fades it, and issues one draw per
 * planet.
 */
package com.brarora.horizon.client.sky;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.time.GenesisTime;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.render.RenderCompat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/** Draws the naked-eye planets on the overworld sky, placed by {@link PlanetEphemeris}. */
public final class PlanetSky {
    public static final GenesisProfiler.Timer TIMER = GenesisProfiler.timer("planets", GenesisProfiler.Scope.CLIENT);

    private PlanetSky() {}

    private static final PlanetEphemeris.Planet[] PLANETS = PlanetEphemeris.Planet.values();
    /**
     * GLOW_DEGREES, DISC_DEGREES and COLOURS are indexed by Planet ordinal, so they must keep the
     * enum's order (VENUS, MARS, JUPITER, SATURN) and its length of four.
     */
    private static final float[] GLOW_DEGREES = {1.15F, 0.75F, 0.95F, 0.80F};
    private static final float[] DISC_DEGREES = {0.075F, 0.045F, 0.085F, 0.060F};
    private static final float[][] COLOURS = {
        {1.0F, 0.97F, 0.90F},
        {1.0F, 0.50F, 0.30F},
        {1.0F, 0.89F, 0.66F},
        {0.98F, 0.88F, 0.62F}
    };

    private static final float OBLIQUITY = 23.44F;

    /**
     * This field is null until the registration event runs, and render skips drawing while it is
     * null. quad is created lazily on the first frame that passes render's guards.
     */
    private static @Nullable RenderPipeline pipeline;
    private static @Nullable GpuBuffer quad;

    /**
     * Scratch objects that render overwrites for every planet on every frame instead of allocating
     * new ones.
     */
    private static final Matrix4f POSE = new Matrix4f();
    private static final Matrix4f SKY = new Matrix4f();
    private static final Quaternionf TURN = new Quaternionf();
    private static final Vector3f LOCAL = new Vector3f();
    private static final Vector3f WORLD = new Vector3f();
    private static final Vector3f ALONG = new Vector3f();
    private static final Vector3f NORMAL = new Vector3f();
    private static final Vector3f UP = new Vector3f(0.0F, 1.0F, 0.0F);

    private static final Vector4f MODULATOR = new Vector4f();
    private static final Vector3f OFFSET = new Vector3f();
    private static final Matrix4f IDENTITY = new Matrix4f();

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, event -> {
            pipeline = SkyDraw.pipeline(
                    "planet",
                    "celestial_glare",
                    "planet",
                    BlendFunction.ADDITIVE,
                    DefaultVertexFormat.POSITION_TEX);
            event.registerPipeline(pipeline);
        });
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

    private static void render(RenderLevelStageEvent.AfterSky event) {
        RenderPipeline current = pipeline;
        Minecraft minecraft = Minecraft.getInstance();
        SkyRenderState sky = event.getLevelRenderState().skyRenderState;
        GenesisTime time = ClientGenesisTime.getTime();
        // Nothing is drawn without a registered pipeline, a loaded level and a game time, outside
        // the overworld skybox, or while the planets option or the sky feature is off.
        if (current == null
                || minecraft.level == null
                || time == null
                || sky.skybox != DimensionType.Skybox.OVERWORLD
                || !(RenderCompat.on(HorizonClientConfig.PLANETS)
                        && RenderCompat.allowed(RenderCompat.Feature.SKY))) {
            return;
        }

        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float stars = minecraft.gameRenderer
                .getMainCamera()
                .attributeProbe()
                .getValue(EnvironmentAttributes.STAR_BRIGHTNESS, partialTick);
        if (stars < 0.01F) {
            return;
        }
        if (quad == null) {
            quad = SkyDraw.quad("Genesis planet quad");
        }
        // Game years start at 1, so the first instant of year 1 maps to years = 0, the ephemeris
        // starting point.
        double years = time.year() - 1 + time.yearProgress();
        double yearLongitude = PlanetEphemeris.sunLongitude(years);
        // Tilt of the ecliptic against the celestial equator at this point of the year.
        float obliqueness = OBLIQUITY * Mth.DEG_TO_RAD * (float) Math.cos(Math.toRadians(yearLongitude));

        // ALONG lies in the horizontal x-z plane, turned by the tilt, and NORMAL is perpendicular
        // to both ALONG and UP. This makes UP, ALONG and NORMAL an orthogonal unit frame.
        ALONG.set(Mth.sin(obliqueness), 0.0F, Mth.cos(obliqueness));
        NORMAL.set(UP).cross(ALONG).normalize();
        // The sky frame applies the axis tilt, then a quarter turn about Y, then the current sun
        // angle about X.
        SKY.identity()
                .rotateX(CelestialSky.axisTilt())
                .rotateY(-Mth.HALF_PI)
                .rotateX(sky.sunAngle);

        for (int i = 0; i < PLANETS.length; i++) {
            PlanetEphemeris.Sighting sighting = PlanetEphemeris.sight(PLANETS[i], years);
            float magnitude = (float) sighting.magnitude();
            // Lower magnitude means the planet shows at lower star brightness: -4.4 gives -0.10,
            // which is clamped to 0, 1 gives 0.17, and anything at 1.6 or above caps at 0.20.
            float threshold = Mth.clamp(0.12F + 0.05F * magnitude, 0.0F, 0.20F);
            float visible = SkyDraw.smoothstep(threshold, threshold + 0.25F, stars);
            if (visible < 0.01F) {
                continue;
            }
            float elongation = (float) Math.toRadians(sighting.elongation());
            float latitude = (float) Math.toRadians(sighting.latitude());
            // Elongation turns the direction from UP toward -ALONG, so elongation 0 maps to UP,
            // and latitude then tilts it toward NORMAL. The inputs are already orthogonal units,
            // so normalize only absorbs rounding.
            LOCAL.set(UP)
                    .mul(Mth.cos(elongation))
                    .fma(-Mth.sin(elongation), ALONG)
                    .mul(Mth.cos(latitude))
                    .fma(Mth.sin(latitude), NORMAL)
                    .normalize();
            SKY.transformDirection(LOCAL, WORLD);
            // Fades a planet out as its world direction sinks from y = 0.12 to just below the
            // horizon plane at -0.02.
            float horizon = SkyDraw.smoothstep(-0.02F, 0.12F, WORLD.y);
            float brightness = PlanetEphemeris.intensity(magnitude)
                    * visible
                    * horizon
                    * sky.rainBrightness;
            if (brightness < 0.01F) {
                continue;
            }
            // 100 times the tangent is the size that subtends the glow angle at the 100-unit
            // distance the quad is moved to; 1.15 degrees gives about 2.01.
            float glow = 100.0F * (float) Math.tan(Math.toRadians(GLOW_DEGREES[i]));
            // Rotates the quad's +Y onto the planet direction, pushes it 100 units out along it,
            // and widens it only in x and z.
            CelestialSky.pose(POSE, event.getModelViewMatrix(), sky.sunAngle)
                    .rotate(TURN.rotationTo(UP, LOCAL))
                    .translate(0.0F, 100.0F, 0.0F)
                    .scale(glow, 1.0F, glow);
            float[] colour = COLOURS[i];
            // Colour is sent with brightness as alpha. The offset slot carries the disc-to-glow
            // size ratio (about 0.065 for VENUS) and the planet index.
            GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
                    .writeTransform(
                            POSE,
                            MODULATOR.set(colour[0], colour[1], colour[2], brightness),
                            OFFSET.set(DISC_DEGREES[i] / GLOW_DEGREES[i], i, 0.0F),
                            IDENTITY);
            SkyDraw.draw("Genesis planet", current, quad, 1, transforms);
        }
    }
}
