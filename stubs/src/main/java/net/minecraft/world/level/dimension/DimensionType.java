package net.minecraft.world.level.dimension;

/** Stand-in for Minecraft's DimensionType: only what genesis_horizon and its core call. */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height, Skybox skybox) {
    public enum Skybox {
        OVERWORLD
    }
}
