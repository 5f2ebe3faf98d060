package net.minecraft.client.renderer.texture.atlas;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's SpriteResourceLoader: reads a PNG resource into a sprite. */
public interface SpriteResourceLoader {
    /**
     * Unlike Minecraft, which reads animation metadata for the frame size, this stub takes the
     * whole image as one frame.
     */
    SpriteResourceLoader PNG = (id, resource) -> {
        try (InputStream stream = resource.open()) {
            NativeImage image = NativeImage.read(stream);
            return new SpriteContents(id, new FrameSize(image.getWidth(), image.getHeight()), image);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    };

    @Nullable SpriteContents loadSprite(Identifier id, Resource resource);
}
