package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's MissingTextureAtlasSprite: the magenta and black checker. */
public final class MissingTextureAtlasSprite {
    private static final Identifier LOCATION = Identifier.withDefaultNamespace("missingno");

    private MissingTextureAtlasSprite() {
    }

    public static Identifier getLocation() {
        return LOCATION;
    }

    public static SpriteContents create() {
        NativeImage image = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) image.setPixel(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        }
        return new SpriteContents(LOCATION, new FrameSize(16, 16), image);
    }
}
