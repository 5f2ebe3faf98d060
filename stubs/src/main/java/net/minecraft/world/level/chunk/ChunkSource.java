package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's ChunkSource: views of a level by 16x16 column; every chunk is there. */
public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    public @Nullable LevelChunk getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return new LevelChunk(level, chunkX, chunkZ);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }
}
