package net.minecraft.world.entity;

/** Stand-in for Minecraft's Relative: which teleport rotations are offsets from the current value. */
public enum Relative {
    Y_ROT, X_ROT
}
