package net.minecraft.client;

/** Stand-in for Minecraft's CloudStatus: the clouds video setting. */
public enum CloudStatus {
    OFF, FAST, FANCY
}
