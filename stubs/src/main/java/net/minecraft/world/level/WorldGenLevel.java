package net.minecraft.world.level;

/** Stand-in for Minecraft's WorldGenLevel: only what genesis_horizon and its core call. */
public interface WorldGenLevel extends LevelAccessor {
}
