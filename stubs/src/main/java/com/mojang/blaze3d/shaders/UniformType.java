package com.mojang.blaze3d.shaders;

/** Stand-in for Blaze3D's UniformType. */
public enum UniformType {
    UNIFORM_BUFFER
}
