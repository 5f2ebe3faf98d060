package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's Sound: one sound file a sound event can play. */
public record Sound(Identifier location) {
}
