package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's SimpleSoundInstance: a sound event played with fixed volume and pitch; looping, delay, attenuation and relative are taken and not used. */
public class SimpleSoundInstance implements SoundInstance {
    protected final Identifier identifier;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume;
    protected float pitch;
    protected double x;
    protected double y;
    protected double z;
    private @Nullable Sound sound;

    public SimpleSoundInstance(Identifier identifier, SoundSource source, float volume, float pitch, RandomSource random,
            boolean looping, int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        this.identifier = identifier;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.random = random;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public @Nullable WeighedSoundEvents resolve(SoundManager manager) {
        WeighedSoundEvents events = manager.getSoundEvent(identifier);
        // When the event is unknown, the sound is left null here. Minecraft sets its empty
        // placeholder sound instead.
        sound = events == null ? null : events.getSound(random);
        return events;
    }

    @Override
    public @Nullable Sound getSound() {
        return sound;
    }

    @Override
    public SoundSource getSource() {
        return source;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }
}
