package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;
import org.jspecify.annotations.Nullable;

/** Stand-in for NeoForge's PlaySoundEvent: posted on the game bus before a sound plays; a listener may swap or drop it. */
public class PlaySoundEvent extends Event {
    private @Nullable SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    public @Nullable SoundInstance getSound() {
        return sound;
    }

    public void setSound(@Nullable SoundInstance sound) {
        this.sound = sound;
    }
}
