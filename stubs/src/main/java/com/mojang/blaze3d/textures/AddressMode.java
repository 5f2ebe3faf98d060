package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's AddressMode. */
public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE
}
