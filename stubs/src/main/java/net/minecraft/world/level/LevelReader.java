package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/** Stand-in for Minecraft's LevelReader: only what genesis_horizon and its core call. */
public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    Holder<Biome> getBiome(BlockPos pos);

    int getBrightness(LightLayer layer, BlockPos pos);

    DimensionType dimensionType();

    default int getMinY() {
        return dimensionType().minY();
    }

    default int getHeight() {
        return dimensionType().height();
    }

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default int getSeaLevel() {
        // Always 63 in this stub; in the game the sea level comes from the world's generator
        // settings.
        return 63;
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Full sky light: nothing above that dims it. */
    default boolean canSeeSky(BlockPos pos) {
        return getBrightness(LightLayer.SKY, pos) >= 15;
    }

    default boolean hasChunk(int chunkX, int chunkZ) {
        // Always true in this stub; the game checks whether a loaded full chunk exists there.
        return true;
    }
}
