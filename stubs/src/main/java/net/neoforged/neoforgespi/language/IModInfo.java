package net.neoforged.neoforgespi.language;

/** Stand-in for NeoForge's IModInfo: only what genesis_horizon and its core call. */
public interface IModInfo {
    String getDisplayName();
}
