package com.brarora.horizon.client.weather;

import com.brarora.horizon.client.HorizonClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/**
 * Delays distant thunder by its travel time at three blocks per tick. Thunder within
 * {@link #IMMEDIATE} blocks plays at once; farther thunder is replayed later, quieter and
 * slightly lower in pitch with distance.
 */
public final class ThunderDelay {

    private static final Identifier THUNDER = Identifier.withDefaultNamespace("entity.lightning_bolt.thunder");

    /** Blocks of sound travel per tick. */
    private static final double BLOCKS_PER_TICK = 3.0;
    /** Under this the thunder plays immediately. */
    private static final double IMMEDIATE = 20.0;
    /** Distance at which the fade reaches its full amount. */
    private static final double FAR = 400.0;
    /** Fraction of the volume a delayed thunder keeps at {@link #FAR}. */
    private static final float DISTANT_VOLUME = 0.4f;
    /** Fraction of the pitch a delayed thunder loses at {@link #FAR}. */
    private static final float DISTANT_PITCH = 0.3f;

    private ThunderDelay() {
    }

    public static void register(IEventBus gameEventBus) {
        gameEventBus.addListener(PlaySoundEvent.class, ThunderDelay::onPlaySound);
    }

    private static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // Our own delayed re-play passes through too.
        if (sound instanceof Delayed) {
            return;
        }
        if (sound == null || !THUNDER.equals(sound.getIdentifier()) || !HorizonClientConfig.THUNDER_DELAY.getAsBoolean()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // Distance is measured from the camera, not the player.
        double distance = Math.sqrt(minecraft.gameRenderer.getMainCamera().position()
                .distanceToSqr(sound.getX(), sound.getY(), sound.getZ()));
        if (distance <= IMMEDIATE) {
            return;
        }
        // Only sounds that resolve are delayed.
        WeighedSoundEvents resolved = sound.resolve(minecraft.getSoundManager());
        // resolve fills in getSound(); a sound that fails to resolve plays normally, undelayed.
        if (resolved == null || sound.getSound() == null) {
            return;
        }
        // For example, at 200 blocks the fade is 0.5, so volume is scaled by 0.7 and pitch by
        // 0.85. From 400 blocks on it is 0.4 and 0.7.
        float fade = (float) Mth.clamp(distance / FAR, 0, 1);
        float volume = sound.getVolume() * (1f - fade * (1f - DISTANT_VOLUME));
        float pitch = sound.getPitch() * (1f - DISTANT_PITCH * fade);
        // A null sound cancels the original play.
        event.setSound(null);
        // Travel time at 3 blocks per tick. For example, 200 blocks gives a delay of 67 ticks.
        minecraft.getSoundManager().playDelayed(new Delayed(sound, volume, pitch), (int) Math.round(distance / BLOCKS_PER_TICK));
    }

    /** A copy of the thunder sound with fixed volume and pitch, marked so it is not delayed
     *  again. */
    private static final class Delayed extends SimpleSoundInstance {

        private final float finalVolume;
        private final float finalPitch;

        /**
         * Positioned at the original source with linear attenuation, not relative to the listener
         * and not looping.
         */
        private Delayed(SoundInstance from, float volume, float pitch) {
            super(from.getIdentifier(), from.getSource(), volume, pitch,
                    RandomSource.create(), false, 0,
                    SoundInstance.Attenuation.LINEAR,
                    from.getX(), from.getY(), from.getZ(), false);
            this.finalVolume = volume;
            this.finalPitch = pitch;
        }

        /**
         * Returns the faded volume fixed at construction rather than the copied sound's own value.
         */
        @Override
        public float getVolume() {
            return this.finalVolume;
        }

        @Override
        public float getPitch() {
            return this.finalPitch;
        }
    }
}
