package net.neoforged.fml.loading;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;
import org.jspecify.annotations.Nullable;

/** Stand-in for NeoForge's LoadingModList: answers from the host's ModList. */
public final class LoadingModList {
    public @Nullable IModInfo getModFileById(String modId) {
        return ModList.get().getModContainerById(modId).map(ModContainer::getModInfo).orElse(null);
    }
}
