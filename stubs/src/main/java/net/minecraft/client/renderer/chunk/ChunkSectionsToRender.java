package net.minecraft.client.renderer.chunk;

/** Stand-in for Minecraft's ChunkSectionsToRender: what a frame would draw of the compiled sections. */
public record ChunkSectionsToRender(int sections, int quads) {
}
