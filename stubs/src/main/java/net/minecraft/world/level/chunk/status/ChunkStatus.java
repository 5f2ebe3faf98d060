package net.minecraft.world.level.chunk.status;

/** Stand-in for Minecraft's ChunkStatus: chunks here are always whole. */
public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {
    }
}
