package net.minecraft.client.renderer;

/** Stand-in for Minecraft's MultiBufferSource: nothing here reads from it. */
public interface MultiBufferSource {
}
