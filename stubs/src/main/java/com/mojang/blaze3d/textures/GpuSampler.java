package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's GpuSampler. */
public record GpuSampler(AddressMode addressU, AddressMode addressV, FilterMode minFilter, FilterMode magFilter) {
}
