package com.mojang.blaze3d.platform.cursor;

/** Stand-in for Blaze3D's CursorType: a named pointer shape. */
public record CursorType(String name) {
}
