package com.brarora.horizon.client.atmosphere;

import com.brarora.core.environment.WeatherShelter;
import com.brarora.horizon.weather.Facing;
import com.brarora.horizon.weather.WeatherParticle;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

/**
 * One ambient particle of one weather particle type.
 *
 * <p>Everything a weather particle can do is data ({@link WeatherParticle}); this class reads that
 * data and follows it. It draws sprites in a given {@link Facing} - toward the camera, along its
 * heading, or flat on the ground - that rise, hop along the ground, or fall as weather that solid
 * blocks stop.
 */
public final class AtmosphereParticle extends SingleQuadParticle {

    /**
     * Near-surface samples around the particle, as multiples of its quad size: below, above, and the
     * four horizontal neighbours, with the centre excluded.
     */
    private static final float[][] SURFACE_PROBES = {
            {0f, -1f, 0f}, {0f, 1f, 0f}, {1f, 0f, 0f}, {-1f, 0f, 0f}, {0f, 0f, 1f}, {0f, 0f, -1f}
    };
    /** How often, in ticks, a particle re-probes the ground. */
    private static final int SURFACE_PROBE_INTERVAL = 4;
    /** Share of alpha lost when every surface probe is solid. */
    private static final float SURFACE_FADE_DEPTH = 1.0f;

    /** Distance from the camera within which shelter fully applies, in blocks. */
    private static final float ROOM_REACH = 6.0f;

    /** How far away the camera must sit before shelter stops applying, in blocks. */
    private static final float ROOM_CLEAR = 18.0f;

    /**
     * Downward speed added per tick until the terminal fall rate is reached; FLUTTER is the peak
     * sideways sway, scaled by the wind speed.
     */
    private static final double GRAVITY = 0.006;
    private static final double FLUTTER = 0.01;
    /**
     * The largest heading offset, ±15 degrees, kept in radians for the trig in the align methods.
     */
    private static final float HEADING_JITTER = (float) Math.toRadians(15.0);

    private final WeatherParticle def;
    /**
     * Key for ParticleCensus: counted up in the constructor and down once in remove.
     */
    private final String group;
    private final float peakAlpha;
    private final float stormStrength;
    private final double groundY;
    private final float growth;
    private final float wander;
    private final float headingJitter;
    private final SpriteSet sprites;

    /** Reused position for cover and stop checks; only ever read within a single call. */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    /** Fade for how buried the particle is in solid blocks. */
    private float surfaceFade = 1f;

    /** Fade toward nothing under a roof. */
    private float skyFade = 1f;

    /** True once the particle has met leaves; later leaves no longer stop it. */
    private boolean throughCanopy;

    /**
     * Makes sure the census decrement happens once, even if remove is called again.
     */
    private boolean counted = true;

    public AtmosphereParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites,
                              WeatherParticle def, String group, float size, float peakAlpha, int lifetime, int rgb,
                              float stormStrength, double groundY) {
        // The first frame gives the quad a sprite before a random or age-driven frame is chosen.
        super(level, x, y, z, sprites.first());
        this.def = def;
        this.group = group;
        this.sprites = sprites;
        this.peakAlpha = peakAlpha;
        this.stormStrength = stormStrength;
        this.groundY = groundY;

        // Size multiplier reached at end of life; an appearance growth of 0.5 ends the quad at 1.5
        // times its starting size.
        this.growth = 1f + def.appearance().growth();
        // Phase in [0, 2π) that keeps particles from swaying in step, and picks the tilt direction
        // in alignToFullHeading.
        this.wander = this.random.nextFloat() * (float) (Math.PI * 2);
        // Velocity-facing particles get a small random offset from their exact heading.
        this.headingJitter = def.appearance().facing().alignsToVelocity()
                ? (this.random.nextFloat() * 2f - 1f) * HEADING_JITTER : 0f;
        this.quadSize = size;
        this.lifetime = lifetime;

        // Static sprites pick one frame here; animated ones walk their frames in tick.
        if (!def.appearance().animated()) {
            this.setSprite(sprites.get(this.random));
        }

        // With no collision, no pull and no damping, the base tick moves by the velocity set here
        // and in tick; solid blocks end a flight through stoppedBy instead.
        this.hasPhysics = false;
        this.gravity = 0f;
        this.friction = 1f;
        this.alpha = 0f; // Faded in by tick.
        // Only camera-facing particles spin in place.
        this.roll = def.appearance().facing() == Facing.CAMERA ? this.random.nextFloat() * (float) (Math.PI * 2) : 0f;
        // Matching oRoll keeps the first frame from interpolating in from zero roll.
        this.oRoll = this.roll;

        // Unpacks 0xRRGGBB; 0xFF8000 gives red 1, green about 0.5, blue 0.
        this.setColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);

        // A particle born inside solid ground starts out faded instead of popping.
        updateSurfaceFade();

        // Wind-following particles start already moving with the local wind, and every particle
        // starts at its full fall rate.
        Vec3 wind = def.motion().windFollow() > 0f
                ? WindField.velocity(level, x, z, y - groundY, stormStrength) : Vec3.ZERO;
        this.xd = wind.x;
        this.yd = -def.motion().fall();
        this.zd = wind.z;

        // Every construction is counted, so remove must run for the count to come back down.
        ParticleCensus.born(this.group);
    }

    @Override
    public void tick() {
        // The base tick ages and moves the particle and removes it once its lifetime is up, so
        // nothing below runs for a dead particle.
        super.tick();
        if (this.removed) {
            return;
        }

        // Drift, follow the local wind (tempered by how lightly the particle rides it), and wander.
        Vec3 wind = WindField.velocity(this.level, this.x, this.z, this.y - this.groundY, this.stormStrength);
        float windFollow = this.def.motion().windFollow();
        // Closes this share of the gap to the wind each tick: 0 ignores the wind, 1 matches it at
        // once, 0.25 closes a quarter.
        this.xd += (wind.x - this.xd) * windFollow;
        this.zd += (wind.z - this.zd) * windFollow;

        double windWander = this.def.appearance().wander();
        // Different rates and phase multipliers keep the x and z sway out of step, so the path
        // does not just slide back and forth.
        this.xd += Math.sin((this.age + this.wander * 30f) * 0.021) * windWander;
        this.zd += Math.cos((this.age + this.wander * 37f) * 0.017) * windWander;

        if (this.def.motion().hops()) {
            this.yd = 0d;
            // Hopping sets height directly from the hop curve over the ground, not through
            // velocity.
            this.setPos(this.x, this.groundY + this.def.motion().hopAt(this.age), this.z);
        } else if (this.def.motion().rises()) {
            float life = (float) this.age / Math.max(1, this.lifetime);
            // Lift falls off linearly to a quarter of its value at end of life.
            this.yd = this.def.motion().lift() * (1f - 0.75f * life);
        } else if (this.def.visibility().weather() && this.def.motion().fall() > 0f) {
            // Precipitation: accelerates toward its terminal fall rate and flutters sideways to the wind.
            this.yd = Math.max(this.yd - GRAVITY, -this.def.motion().fall());
            double flutter = Math.sin((this.age + this.wander * 30f) * 0.26) * FLUTTER;
            // (-wind.z, wind.x) is the wind turned a quarter turn horizontally, so the sway runs
            // across the wind and grows with its speed.
            this.xd += flutter * -wind.z;
            this.zd += flutter * wind.x;
        } else if (this.def.appearance().facing().alignsToVelocity()) {
            // Held at its fall rate so its heading - and orientation - stays steady.
            this.yd = -this.def.motion().fall();
        } else if (this.def.appearance().facing() == Facing.GROUND) {
            // Sprites flat to the ground stay level.
            this.yd = 0d;
        } else {
            // Gentle bob of at most 0.004 per tick, phased by the roll so neighbours differ.
            this.yd = Math.sin((this.age + this.roll * 20f) * 0.05f) * 0.004;
        }

        // An animated effect walks its frames over its life rather than sitting on one.
        if (this.def.appearance().animated()) {
            this.setSpriteFromAge(this.sprites);
        }

        this.oRoll = this.roll;
        if (this.def.appearance().facing() == Facing.CAMERA) {
            // Roll turns 0.0015 radians per tick per unit of spin.
            this.roll += 0.0015f * this.def.appearance().spin();
        }

        // A roof over weather arriving from above fades the particle out, removing it once gone.
        if (this.def.visibility().weather() && this.def.visibility().arrival() == WeatherShelter.Arrival.ABOVE) {
            // Samples no lower than the ground height, so a particle that has sunk below it still
            // checks the roof above.
            float lid = WeatherShelter.lid(this.level, this.cursor.set(this.x, Math.max(this.y, this.groundY), this.z));
            // Moves halfway to the uncovered share each tick; under a full lid it goes 1, 0.5,
            // 0.25 and drops below 0.02 after 6 ticks.
            this.skyFade += (1f - lid - this.skyFade) * 0.5f;
            if (this.skyFade <= 0.02f) {
                this.remove();
                return;
            }
        }

        // Re-probe how buried the particle is every few ticks.
        if (this.age % SURFACE_PROBE_INTERVAL == 0) {
            // Probes only every 4th tick of age to limit block lookups.
            updateSurfaceFade();
        }

        // Weather ends where a solid block stops it.
        if (this.def.visibility().weather() && stoppedBy(this.cursor.set(this.x, this.y, this.z))) {
            this.remove();
            return;
        }

        // The max keeps a zero lifetime from dividing by zero.
        float life = (float) this.age / Math.max(1, this.lifetime);
        // With fadeIn 0.1 and fadeOut 0.2 the particle ramps up over the first tenth of its life
        // and down over the last fifth; a zero width makes that ramp an instant step.
        float fade = smoothstep(0f, this.def.appearance().fadeIn(), life)
                * (1f - smoothstep(1f - this.def.appearance().fadeOut(), 1f, life));

        // Fade with distance from the camera, both near and far.
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        double distance = Math.sqrt(camera.distanceToSqr(this.x, this.y, this.z));
        // near is 0 inside nearHidden and 1 past nearVisible; far is 1 up to farVisible and 0 at
        // farHidden.
        float near = smoothstep(this.def.visibility().nearHidden(), this.def.visibility().nearVisible(), (float) distance);
        float far = 1f - smootherstep(this.def.visibility().farVisible(), this.def.visibility().farHidden(), (float) distance);

        // Past farHidden the alpha would be zero anyway, so the particle is dropped instead of
        // drawn invisibly.
        if (distance > this.def.visibility().farHidden()) {
            this.remove();
            return;
        }

        // Any single factor at zero hides the particle.
        this.alpha = this.peakAlpha * fade * near * far * this.surfaceFade * this.skyFade * shelterFade(distance);
    }

    /** Whether the block at {@code pos} ends this particle's flight. */
    private boolean stoppedBy(BlockPos pos) {
        BlockState state = this.level.getBlockState(pos);
        // Only full collision cubes stop a particle; partial blocks let it through.
        if (!state.isCollisionShapeFullBlock(this.level, pos)) {
            return false;
        }
        if (!state.is(BlockTags.LEAVES)) {
            return true; // Walls and ground stop every effect.
        }
        if (this.throughCanopy) {
            return false; // Already down through the trees - whatever leaf is below is not a new roof.
        }
        // Set on the first leaf met whether or not it stops the particle, so each particle gets
        // one roll against the canopy.
        this.throughCanopy = true;
        return this.random.nextFloat() < WeatherShelter.canopyCover();
    }

    /**
     * Fades particles near the camera by how sheltered the camera is from their arrival direction.
     */
    private float shelterFade(double distance) {
        if (!this.def.visibility().shelterFade()) {
            return 1f;
        }
        // Exposure near 1 means the camera is open to this arrival, so no fade is applied.
        float exposure = CameraShelter.exposure(this.def.visibility().arrival());
        if (exposure >= 0.999f) {
            return 1f;
        }
        // The radius grows with the sprite size.
        float reach = Math.max(ROOM_REACH, this.quadSize * 1.5f + 1f);
        float clear = Math.max(ROOM_CLEAR, this.quadSize * 3f + 6f);
        float nearness = 1f - smoothstep(reach, clear, (float) distance);
        // A fully sheltered camera hides particles inside reach entirely; past clear, shelter has
        // no effect.
        return 1f - (1f - exposure) * nearness;
    }

    /**
     * Recomputes the surface fade from how many probes around the particle are solid.
     */
    private void updateSurfaceFade() {
        // Probes sit one quad size from the centre; 3 solid probes out of 6 halve the alpha.
        float radius = this.quadSize;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        int buried = 0;
        for (float[] offset : SURFACE_PROBES) {
            probe.set(this.x + offset[0] * radius, this.y + offset[1] * radius, this.z + offset[2] * radius);
            // Only solid-rendering blocks count.
            if (this.level.getBlockState(probe).isSolidRender()) {
                buried++;
            }
        }
        // Each solid probe takes an equal share of the alpha.
        this.surfaceFade = 1f - SURFACE_FADE_DEPTH * buried / SURFACE_PROBES.length;
    }

    @Override
    public FacingCameraMode getFacingCameraMode() {
        return switch (this.def.appearance().facing()) {
            // Points the sprite along its horizontal heading.
            case VELOCITY -> this::alignToHeading;
            // The same, including vertical motion.
            case VELOCITY_3D -> this::alignToFullHeading;
            // A quarter turn about X lays the quad horizontal.
            case GROUND -> (quaternion, camera, partialTick) -> quaternion.rotationX(-Mth.HALF_PI);
            case CAMERA -> super.getFacingCameraMode();
        };
    }

    /**
     * The full-arc counterpart of {@link #alignToHeading}: lays the quad's length axis along the
     * whole velocity vector and turns its face toward the camera about that axis.
     */
    private void alignToFullHeading(Quaternionf quaternion, Camera camera, float partialTick) {
        // The three rows given to setFromNormalized must be unit length and mutually
        // perpendicular: heading, up, and the normal toward the camera.
        double dx = this.xd;
        double dy = this.yd;
        double dz = this.zd;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length < 1.0E-4) {
            // Standing still: take the heading from the wind and the fall rate.
            Vec3 wind = WindField.velocity(this.level, this.y - this.groundY, this.stormStrength);
            dx = wind.x;
            dy = -this.def.motion().fall();
            dz = wind.z;
            length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length < 1.0E-4) {
                // No heading signal at all - pose like the camera-facing billboard.
                quaternion.set(camera.rotation());
                return;
            }
        }
        float hx = (float) (dx / length);
        float hy = (float) (dy / length);
        float hz = (float) (dz / length);

        // Tilt the heading by the jitter angle toward a perpendicular picked by the wander phase.
        if (this.headingJitter != 0f) {
            // This vector is perpendicular to the heading for any phase; it can vanish for a level
            // heading, which the length check skips.
            float pX = hy * Mth.cos(this.wander);
            float pY = -hx * Mth.cos(this.wander) - hz * Mth.sin(this.wander);
            float pZ = hy * Mth.sin(this.wander);
            float pLen = Mth.sqrt(pX * pX + pY * pY + pZ * pZ);
            if (pLen > 1.0E-4f) {
                // Adding the perpendicular at length tan(angle) to the unit heading and
                // renormalising tilts it by exactly the jitter angle; 15 degrees gives about
                // 0.268.
                float tilt = (float) Math.tan(this.headingJitter) / pLen;
                hx += pX * tilt;
                hy += pY * tilt;
                hz += pZ * tilt;
                float scale = Mth.invSqrt(hx * hx + hy * hy + hz * hz);
                hx *= scale;
                hy *= scale;
                hz *= scale;
            }
        }

        // Direction to the camera with the heading component removed becomes the quad normal.
        Vec3 camPos = camera.position();
        // Interpolated position, so the facing matches where the quad is drawn this frame.
        float viewX = (float) (camPos.x - Mth.lerp(partialTick, this.xo, this.x));
        float viewY = (float) (camPos.y - Mth.lerp(partialTick, this.yo, this.y));
        float viewZ = (float) (camPos.z - Mth.lerp(partialTick, this.zo, this.z));
        float along = viewX * hx + viewY * hy + viewZ * hz;
        float cX = viewX - hx * along;
        float cY = viewY - hy * along;
        float cZ = viewZ - hz * along;
        float cLen = Mth.sqrt(cX * cX + cY * cY + cZ * cZ);
        if (cLen < 1.0E-4f) {
            // Camera on the heading line: use world up, or world X for a near-vertical heading.
            float kX = Math.abs(hy) < 0.9f ? 0f : 1f;
            float kY = Math.abs(hy) < 0.9f ? 1f : 0f;
            float dot = kX * hx + kY * hy;
            cX = kX - hx * dot;
            cY = kY - hy * dot;
            cZ = -hz * dot;
            cLen = Mth.sqrt(cX * cX + cY * cY + cZ * cZ);
        }
        cX /= cLen;
        cY /= cLen;
        cZ /= cLen;
        // The cross product of two perpendicular unit vectors is itself unit length, so no further
        // normalising is needed.
        float uX = cY * hz - cZ * hy;
        float uY = cZ * hx - cX * hz;
        float uZ = cX * hy - cY * hx;

        quaternion.setFromNormalized(new Matrix3f(
                hx, hy, hz,
                uX, uY, uZ,
                cX, cY, cZ));
    }

    /**
     * Rotates the quad so its length axis lies along the particle's <em>horizontal heading</em> and
     * its face turns toward the camera about that axis.
     */
    private void alignToHeading(Quaternionf quaternion, Camera camera, float partialTick) {
        // Only horizontal motion counts, so the heading row below always has zero height.
        double dx = this.xd;
        double dz = this.zd;
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0E-4) {
            // No horizontal motion yet: take the heading from the wind.
            Vec3 wind = WindField.velocity(this.level, this.y - this.groundY, this.stormStrength);
            dx = wind.x;
            dz = wind.z;
            length = Math.sqrt(dx * dx + dz * dz);
            if (length < 1.0E-4) {
                quaternion.set(camera.rotation());
                return;
            }
        }
        float hx = (float) (dx / length);
        float hz = (float) (dz / length);

        // Rotate the heading about the vertical axis by the jitter angle.
        if (this.headingJitter != 0f) {
            float cos = Mth.cos(this.headingJitter);
            float sin = Mth.sin(this.headingJitter);
            // Plain rotation in the horizontal plane; the temporary keeps the old hx for the hz
            // line.
            float rotatedX = hx * cos - hz * sin;
            hz = hx * sin + hz * cos;
            hx = rotatedX;
        }

        // Direction to the camera with the heading component removed becomes the quad normal.
        Vec3 camPos = camera.position();
        float toCameraX = (float) (camPos.x - Mth.lerp(partialTick, this.xo, this.x));
        float toCameraY = (float) (camPos.y - Mth.lerp(partialTick, this.yo, this.y));
        float toCameraZ = (float) (camPos.z - Mth.lerp(partialTick, this.zo, this.z));
        // The heading has no height, so removing its share leaves the vertical part of the view
        // direction untouched.
        float alongHeading = toCameraX * hx + toCameraZ * hz;
        float cX = toCameraX - hx * alongHeading;
        float cY = toCameraY;
        float cZ = toCameraZ - hz * alongHeading;
        float cLen = Mth.sqrt(cX * cX + cY * cY + cZ * cZ);
        // With the camera on the heading line, world up serves as the normal.
        if (cLen < 1.0E-4f) {
            cX = 0f;
            cY = 1f;
            cZ = 0f;
        } else {
            cX /= cLen;
            cY /= cLen;
            cZ /= cLen;
        }
        float uX = cY * hz;
        float uY = cZ * hx - cX * hz;
        float uZ = -cY * hx;

        quaternion.setFromNormalized(new Matrix3f(
                hx, 0f, hz,
                uX, uY, uZ,
                cX, cY, cZ));
    }

    public float getQuadSize(float partialTicks) {
        // Growth is linear and stops at end of life; with a growth multiplier of 1.5 the quad is
        // 1.25 times its size at half life.
        float life = Math.min(1f, (this.age + partialTicks) / Math.max(1, this.lifetime));
        return this.quadSize * (1f + (this.growth - 1f) * life);
    }

    /** Draws on the layer chosen by {@link SoftParticleRendering}. */
    protected Layer getLayer() {
        return SoftParticleRendering.layer();
    }

    @Override
    public void remove() {
        // The base removal runs every time; only the census update is guarded.
        super.remove();
        if (this.counted) {
            this.counted = false;
            ParticleCensus.died(this.group);
        }
    }

    private static float smootherstep(float edge0, float edge1, float value) {
        // Equal edges turn the curve into a hard step at that edge, avoiding a division by zero.
        if (edge0 == edge1) {
            return value >= edge1 ? 1f : 0f;
        }

        float t = Mth.clamp((value - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * t * (t * (t * 6f - 15f) + 10f);
    }

    private static float smoothstep(float edge0, float edge1, float value) {
        // Equal edges turn the curve into a hard step at that edge, avoiding a division by zero.
        if (edge0 == edge1) {
            return value >= edge1 ? 1f : 0f;
        }

        float t = Mth.clamp((value - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
