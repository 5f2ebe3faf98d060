package net.minecraft.world.entity;

/** Stand-in for Minecraft's Relative: which teleport arguments are offsets from the current value. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
