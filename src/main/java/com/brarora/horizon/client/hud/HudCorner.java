package com.brarora.horizon.client.hud;

/**
 * The screen corner the instrument cards sit in; the config stores the constant's name.
 */
public enum HudCorner {
    TOP_LEFT(false, false),
    TOP_RIGHT(true, false),
    BOTTOM_LEFT(false, true),
    BOTTOM_RIGHT(true, true);

    private final boolean right;
    private final boolean bottom;

    HudCorner(final boolean right, final boolean bottom) {
        this.right = right;
        this.bottom = bottom;
    }

    public boolean isRight() {
        return this.right;
    }

    public boolean isBottom() {
        return this.bottom;
    }
}
