package com.mojang.blaze3d.platform.cursor;

/** Stand-in for Blaze3D's CursorTypes. */
public final class CursorTypes {
    /**
     * Each constant here is only a name; no native cursor is made.
     */
    public static final CursorType POINTING_HAND = new CursorType("pointing_hand");
    public static final CursorType NOT_ALLOWED = new CursorType("not_allowed");
    public static final CursorType RESIZE_EW = new CursorType("resize_ew");

    private CursorTypes() {
    }
}
