package net.minecraft.sounds;

/** Stand-in for Minecraft's SoundSource: the sound categories genesis_horizon names. */
public enum SoundSource {
    WEATHER, BLOCKS
}
