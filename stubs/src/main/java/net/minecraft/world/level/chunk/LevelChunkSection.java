package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's LevelChunkSection: a view of one 16x16x16 cube of a level, by local coordinates. */
public class LevelChunkSection {
    private final Level level;
    private final int baseX;
    private final int baseY;
    private final int baseZ;

    LevelChunkSection(Level level, int baseX, int baseY, int baseZ) {
        this.level = level;
        this.baseX = baseX;
        this.baseY = baseY;
        this.baseZ = baseZ;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(baseX + x, baseY + y, baseZ + z));
    }

    /**
     * Scans all 4096 blocks exactly, where Minecraft tests the section's palette, which can report
     * a state no longer present.
     */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (int i = 0; i < 4096; i++) {
            if (predicate.test(getBlockState(i & 15, i >> 8, (i >> 4) & 15))) {
                return true;
            }
        }
        return false;
    }

    public boolean hasOnlyAir() {
        return !maybeHas(state -> !state.isAir());
    }
}
