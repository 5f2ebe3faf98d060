package net.neoforged.api.distmarker;

/** Stand-in for NeoForge's Dist: only what genesis_horizon and its core call. */
public enum Dist {
    CLIENT
}
