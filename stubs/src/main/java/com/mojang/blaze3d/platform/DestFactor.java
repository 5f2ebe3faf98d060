package com.mojang.blaze3d.platform;

/** Stand-in for Blaze3D's DestFactor. */
public enum DestFactor {
    ONE, ONE_MINUS_SRC_ALPHA
}
