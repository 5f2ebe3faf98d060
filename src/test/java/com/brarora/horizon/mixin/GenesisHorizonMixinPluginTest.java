/*
 * Checks the mixin plugin's choice of whether the chunk animation mixin applies to LevelRenderer.
 * It applies when loaded alone, but stands aside once another chunk renderer's mod container
 * exists. The sky mixin applies either way. A plugin loaded before the other container keeps its
 * choice, so the check evidently happens at load, not on each query.
 */
package com.brarora.horizon.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;

import org.junit.jupiter.api.Test;

class GenesisHorizonMixinPluginTest {
    private static final String PACKAGE = "com.brarora.horizon.mixin";
    private static final String CHUNKS = PACKAGE + ".client.LevelRendererChunkAnimationMixin";
    private static final String SKY = PACKAGE + ".client.SkyRendererMixin";

    /**
     * onLoad must run with the mixin package before shouldApplyMixin is asked.
     */
    private static GenesisHorizonMixinPlugin loaded() {
        GenesisHorizonMixinPlugin plugin = new GenesisHorizonMixinPlugin();
        plugin.onLoad(PACKAGE);
        return plugin;
    }

    @Test
    void theChunkAnimationStandsAsideOnlyForAnotherChunkRenderer() {
        GenesisHorizonMixinPlugin alone = loaded();
        assertTrue(alone.shouldApplyMixin("net.minecraft.client.renderer.LevelRenderer", CHUNKS));

        // Constructing a container under another chunk renderer's mod id is enough for plugins
        // loaded afterwards to see that mod.
        new ModContainer("embeddium", "Embeddium", BusBuilder.builder().build());
        GenesisHorizonMixinPlugin beside = loaded();
        assertFalse(beside.shouldApplyMixin("net.minecraft.client.renderer.LevelRenderer", CHUNKS));
        assertTrue(beside.shouldApplyMixin("net.minecraft.client.renderer.SkyRenderer", SKY));
        // The plugin loaded earlier still applies the mixin, so a later registration does not
        // change its answer.
        assertTrue(alone.shouldApplyMixin("net.minecraft.client.renderer.LevelRenderer", CHUNKS));
    }
}
