package com.mojang.blaze3d.platform;

/** Stand-in for Blaze3D's Window: a fixed framebuffer size, no real window. */
public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
