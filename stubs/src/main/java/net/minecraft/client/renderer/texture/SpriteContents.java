/*
 * Holds one still image per sprite; unlike Minecraft's class, no animation frames are kept or
 * ticked.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's SpriteContents: a sprite's name, frame size and pixels. */
public class SpriteContents implements AutoCloseable {
    private final Identifier name;
    private final FrameSize frameSize;
    private final NativeImage image;

    public SpriteContents(Identifier name, FrameSize frameSize, NativeImage image) {
        this.name = name;
        this.frameSize = frameSize;
        this.image = image;
    }

    public Identifier name() {
        return name;
    }

    public int width() {
        return frameSize.width();
    }

    public int height() {
        return frameSize.height();
    }

    public NativeImage getOriginalImage() {
        return image;
    }

    @Override
    public void close() {
        image.close();
    }
}
