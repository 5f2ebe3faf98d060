package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's Material: a texture in an atlas. */
public record Material(Identifier atlasLocation, Identifier texture) {

    /** The material with its sprite looked up. */
    public record Baked(Material material, TextureAtlasSprite sprite) {
    }
}
