package net.minecraft.world.level;

/** Stand-in for Minecraft's ScheduledTickAccess: only what genesis_horizon and its core call. */
public interface ScheduledTickAccess {
}
