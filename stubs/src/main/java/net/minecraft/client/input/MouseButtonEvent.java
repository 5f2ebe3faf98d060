package net.minecraft.client.input;

/** Stand-in for Minecraft's MouseButtonEvent: where a mouse button went down or up, and which (0 is left). */
public record MouseButtonEvent(double x, double y, int button) {
}
