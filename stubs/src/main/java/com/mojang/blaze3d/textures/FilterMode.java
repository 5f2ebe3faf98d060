package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's FilterMode. */
public enum FilterMode {
    NEAREST, LINEAR
}
