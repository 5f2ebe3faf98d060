package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's KeyEvent: a key press with its GLFW key code, scancode and modifiers. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }

    public boolean isLeft() {
        return key == GLFW.GLFW_KEY_LEFT;
    }

    public boolean isRight() {
        return key == GLFW.GLFW_KEY_RIGHT;
    }

    public boolean isConfirmation() {
        return key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_KP_ENTER;
    }
}
