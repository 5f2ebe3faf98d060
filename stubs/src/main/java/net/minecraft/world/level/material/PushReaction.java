package net.minecraft.world.level.material;

/** Stand-in for Minecraft's PushReaction: only what genesis_horizon and its core call. */
public enum PushReaction {
    DESTROY
}
