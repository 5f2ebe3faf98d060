package net.minecraft.world.entity;

/** Stand-in for Minecraft's EntitySpawnReason: only what genesis_horizon and its core call. */
public enum EntitySpawnReason {
    NATURAL, SPAWNER, EVENT
}
