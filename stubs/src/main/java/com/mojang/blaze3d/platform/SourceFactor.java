package com.mojang.blaze3d.platform;

/** Stand-in for Blaze3D's SourceFactor. */
public enum SourceFactor {
    ONE, SRC_ALPHA, ONE_MINUS_DST_COLOR
}
