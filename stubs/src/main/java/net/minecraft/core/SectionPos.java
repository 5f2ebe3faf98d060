package net.minecraft.core;

/** Stand-in for Minecraft's SectionPos: only what genesis_horizon and its core call. */
public record SectionPos(int x, int y, int z) {
    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }
}
