package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

/** Stand-in for Minecraft's AbstractTexture: a GPU texture handle with its sampler. */
public class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuSampler sampler = new GpuSampler(AddressMode.REPEAT, AddressMode.REPEAT, FilterMode.NEAREST, FilterMode.NEAREST);

    /**
     * Minecraft's AbstractTexture is abstract and starts with no GPU texture; this stub is
     * concrete and makes one of the given size here.
     */
    public AbstractTexture(String label, int width, int height) {
        texture = new GpuTexture(label, width, height);
    }

    public GpuTextureView getTextureView() {
        return texture.view();
    }

    public GpuSampler getSampler() {
        return sampler;
    }

    @Override
    public void close() {
        texture.close();
    }
}
