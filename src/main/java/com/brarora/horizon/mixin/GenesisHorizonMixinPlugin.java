/*
 * Decides, once when the mixin config loads, whether another chunk-rendering mod is present, and
 * uses that single flag to veto only the chunk animation mixin. onLoad scans the loading mod list
 * for the listed mod ids and sets the flag on the first match. shouldApplyMixin then rejects any
 * mixin whose class name ends with the chunk animation name while the flag is set. The other hooks
 * add no refmap and no extra mixins, and do nothing.
 */
package com.brarora.horizon.mixin;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class GenesisHorizonMixinPlugin implements IMixinConfigPlugin {

    private static final List<String> CHUNK_RENDERERS = List.of("sodium", "embeddium", "rubidium");
    private static final String CHUNK_ANIMATION = "LevelRendererChunkAnimationMixin";

    /** Another mod rewrites chunk rendering, so the chunk animation mixin is skipped. */
    private boolean foreignRenderer;

    @Override
    public void onLoad(String mixinPackage) {
        // When there is no current loader or no mod list, the method returns early, the flag stays
        // false, and every mixin is applied.
        var loader = FMLLoader.getCurrentOrNull();
        var mods = loader == null ? null : loader.getLoadingModList();
        if (mods == null) return;
        for (String id : CHUNK_RENDERERS) {
            // Only whether the mod file exists is checked, not its version, and the scan stops at
            // the first id found.
            if (mods.getModFileById(id) != null) {
                foreignRenderer = true;
                return;
            }
        }
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // A suffix match on the full class name: with embeddium loaded,
        // "com.brarora.horizon.mixin.client.LevelRendererChunkAnimationMixin" returns false, and
        // every other mixin returns true.
        return !foreignRenderer || !mixinClassName.endsWith(CHUNK_ANIMATION);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
