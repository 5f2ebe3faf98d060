package net.minecraft.client.renderer.chunk;

/** Stand-in for Minecraft's ChunkSectionLayer. */
public enum ChunkSectionLayer {
    SOLID, CUTOUT
}
