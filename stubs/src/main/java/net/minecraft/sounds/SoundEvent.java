package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's SoundEvent: a named sound. */
public record SoundEvent(Identifier location) {
}
