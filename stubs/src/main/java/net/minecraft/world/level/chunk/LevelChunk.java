package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LevelChunk: a view of one 16x16 column of a level. */
public class LevelChunk {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(level, chunkX << 4, (level.getMinSectionY() + index) << 4, chunkZ << 4);
    }
}
