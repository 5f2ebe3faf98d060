package com.brarora.horizon.client.weather;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.atmosphere.AtmosphereSprites;
import com.brarora.horizon.registry.HorizonRegistries;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Puffs of visible breath from living entities near the camera when the temperature at the
 * camera is cold enough, drawn with the mist sprites.
 *
 * <p>The colder it is, the more often each entity puffs. Each entity gets its own phase, spread
 * by entity id, so nearby creatures do not puff in unison. Sprinting halves the interval.
 */
public final class BreathFog {

    /** At or below this temperature the first breath shows. */
    private static final float BREATH_CELSIUS = 4f;
    /** At this temperature and below breath is at its densest and most frequent. */
    private static final float FULL_BREATH_CELSIUS = -15f;
    /** Ticks between puffs just below the breath threshold. */
    private static final int SLOWEST_INTERVAL = 110;
    /** Ticks between puffs in full cold. */
    private static final int FASTEST_INTERVAL = 45;

    /**
     * Distance in blocks from the camera's eye; it is compared squared so no square root is
     * needed.
     */
    private static final double RANGE = 24.0;
    /** Examine at most this many creatures in range a tick, whatever is on screen. */
    private static final int MAX_EXAMINED = 64;

    private BreathFog() {}

    public static void register(IEventBus game) {
        // Runs once after every client tick.
        game.addListener(ClientTickEvent.Post.class, event -> tick());
    }

    private static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        Entity camera = minecraft.getCameraEntity();
        if (level == null || camera == null || minecraft.isPaused()) {
            return;
        }
        if (!HorizonClientConfig.BREATH_FOG.getAsBoolean()) {
            return;
        }

        SpriteSet smoke = AtmosphereSprites.get(HorizonRegistries.MIST.getId());
        if (smoke == null) {
            return; // sprites not available yet
        }

        // Temperature is read at the camera's block only, so every creature nearby shares one
        // interval.
        float celsius = GenesisTemperature.at(level, camera.blockPosition());
        if (celsius > BREATH_CELSIUS) {
            return;
        }
        // The coldness ramp is 0 at 4°C and 1 at -15°C. For example, -5.5°C gives 9.5 / 19 = 0.5,
        // and the interval becomes round(77.5) = 78 ticks.
        float cold = Mth.clamp(
                (BREATH_CELSIUS - celsius) / (BREATH_CELSIUS - FULL_BREATH_CELSIUS),
                0f, 1f);
        int interval = Math.round(Mth.lerp(cold, SLOWEST_INTERVAL, FASTEST_INTERVAL));

        Vec3 eye = camera.getEyePosition();
        long now = level.getGameTime();
        RandomSource random = level.getRandom();

        int examined = 0;
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living) || living.isSpectator()) {
                continue;
            }
            if (entity.distanceToSqr(eye) > RANGE * RANGE) {
                continue;
            }
            // Only living creatures in range count toward the cap. Once the cap is passed, the
            // rest of the list is skipped for this tick.
            if (++examined > MAX_EXAMINED) {
                return;
            }

            // The sprint interval is never below 10 ticks. For example, a 45-tick interval becomes
            // 22.
            int period = living.isSprinting() ? Math.max(10, interval / 2) : interval;
            // floorMod stays non-negative even if the offset sum is negative. Each creature puffs
            // once per period, on the tick picked by its offset. Creatures whose offsets match
            // modulo the period puff together.
            if (Math.floorMod(now + scatter(living.getId()), period) != 0L) {
                continue;
            }
            puff(level, living, smoke, random, cold);
        }
    }

    /** A cheap deterministic 0–127 offset from an entity id, so creatures stay out of phase. */
    private static int scatter(int entityId) {
        // The multiplication overflows and wraps in int, and the xor folds the high bits into the
        // low seven before masking.
        int hashed = entityId * 0x9E3779B9;
        return (hashed ^ (hashed >>> 16)) & 127;
    }

    private static void puff(ClientLevel level, LivingEntity creature, SpriteSet smoke,
                             RandomSource random, float cold) {
        Vec3 look = creature.getLookAngle();
        // Just in front of the face, scaled by the entity's width so it clears the body.
        double reach = creature.getBbWidth() * 0.55 + 0.1;
        double x = creature.getX() + look.x * reach;
        // The puff starts slightly below the eye, at 6% of the body height.
        double y = creature.getEyeY() - creature.getBbHeight() * 0.06;
        double z = creature.getZ() + look.z * reach;

        double velocity = 0.035 + 0.02 * random.nextDouble();
        Vec3 motion = creature.getDeltaMovement();
        // A second puff appears below about -5.5°C, where coldness passes 0.5.
        int puffs = cold > 0.5f ? 2 : 1;
        for (int i = 0; i < puffs; i++) {
            // Small random jitter so puffs do not stack exactly on top of each other.
            double spread = (random.nextDouble() - 0.5) * 0.05;
            // Puffs carry half the creature's horizontal motion so they trail a moving creature.
            // Size runs from 0.055 to 0.085, peak alpha from 0.16 to 0.36, and life is 14 to 21
            // ticks.
            Minecraft.getInstance().particleEngine.add(new BreathParticle(
                    level,
                    x + spread, y + spread * 0.4, z - spread,
                    look.x * velocity + motion.x * 0.5 + spread,
                    look.y * velocity * 0.5 + 0.004,
                    look.z * velocity + motion.z * 0.5 - spread,
                    smoke,
                    0.055f + 0.03f * cold,
                    0.16f + 0.2f * cold,
                    14 + random.nextInt(8)));
        }
    }
}
