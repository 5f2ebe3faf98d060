package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's SpriteSource: lists sprites for an atlas and how to load each. */
public interface SpriteSource {
    void run(ResourceManager resources, Output output);

    MapCodec<? extends SpriteSource> codec();

    /** Loads one sprite when the atlas is built; null leaves the sprite out. */
    @FunctionalInterface
    interface Loader {
        @Nullable SpriteContents get(SpriteResourceLoader loader);
    }

    interface Output {
        void add(Identifier id, Loader loader);
    }
}
