package net.neoforged.fml.loading;

import org.jspecify.annotations.Nullable;

/** Stand-in for NeoForge's FMLLoader: one loader whose mod list is the host's ModList. */
public final class FMLLoader {
    private static final FMLLoader CURRENT = new FMLLoader();
    private final LoadingModList loadingModList = new LoadingModList();

    public static @Nullable FMLLoader getCurrentOrNull() {
        return CURRENT;
    }

    public LoadingModList getLoadingModList() {
        return loadingModList;
    }
}
