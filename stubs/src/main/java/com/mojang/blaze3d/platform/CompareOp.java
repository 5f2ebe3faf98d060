package com.mojang.blaze3d.platform;

/** Stand-in for Blaze3D's CompareOp. */
public enum CompareOp {
    ALWAYS_PASS, LESS_THAN_OR_EQUAL
}
