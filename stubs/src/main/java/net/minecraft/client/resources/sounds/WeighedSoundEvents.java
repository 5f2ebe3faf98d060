package net.minecraft.client.resources.sounds;

import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's WeighedSoundEvents: the sounds one sound event picks from. */
public record WeighedSoundEvents(Identifier id, List<Sound> sounds) {
    public Sound getSound(RandomSource random) {
        return sounds.get(random.nextInt(sounds.size()));
    }
}
