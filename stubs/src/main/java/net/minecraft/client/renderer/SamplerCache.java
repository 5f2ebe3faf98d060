package net.minecraft.client.renderer;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

/** Stand-in for Minecraft's SamplerCache. */
public class SamplerCache {
    /**
     * Unlike Minecraft's cache, this stub makes a new sampler on each call.
     */
    public GpuSampler getClampToEdge(FilterMode filter) {
        return getSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, filter, filter, false);
    }

    public GpuSampler getSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, boolean mipmaps) {
        return new GpuSampler(u, v, min, mag);
    }
}
