package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's SoundInstance: one playing of a sound event at a place. */
public interface SoundInstance {
    Identifier getIdentifier();

    /** Looks the event up and picks the sound that getSound then returns; null when the event is unknown. */
    @Nullable WeighedSoundEvents resolve(SoundManager manager);

    @Nullable Sound getSound();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    enum Attenuation {
        LINEAR
    }
}
