package net.minecraft.util;

/** Stand-in for Minecraft's TriState: only what genesis_horizon and its core call. */
public enum TriState {
    DEFAULT
}
