package net.minecraft.world.level.material;

/** Stand-in for Minecraft's FogType: only what genesis_horizon and its core call. */
public enum FogType {
    LAVA, WATER, ATMOSPHERIC, NONE
}
