package com.brarora.core.environment;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * How well a position is sheltered from the weather, read from the blocks around it: a roof
 * overhead, walls upwind, walls all round. Every score runs from 0 (open) to 1 (covered).
 */
public final class WeatherShelter {
    /** How far walls are looked for, in blocks. */
    private static final int REACH = 4;
    /** The share of falling weather a leaf canopy stops. */
    private static final float CANOPY = 0.6f;
    private static final int[][] NEIGHBOURS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};

    /** Where weather comes from. */
    public enum Arrival implements StringRepresentable {
        ABOVE, AROUND, UPWIND;

        public static final Codec<Arrival> CODEC = StringRepresentable.fromEnum(Arrival::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The cover at a position against each arrival. */
    public record Cover(float overhead, float windward, float enclosure) {
        public static final Cover OPEN = new Cover(0f, 0f, 0f);

        public float against(Arrival arrival) {
            return switch (arrival) {
                case ABOVE -> overhead;
                case AROUND -> enclosure;
                case UPWIND -> windward;
            };
        }
    }

    private WeatherShelter() {}

    /** The share of canopy-falling weather that leaves stop. */
    public static float canopyCover() {
        return CANOPY;
    }

    /** The roof over {@code pos}: 1 under solid blocks, {@link #canopyCover()} under leaves only, 0 open. */
    public static float lid(Level level, BlockPos pos) {
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        if (pos.getY() >= top) return 0f;
        for (int y = top - 1; y > pos.getY(); y--) {
            BlockState state = level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (blocks(state) && !state.is(BlockTags.LEAVES)) return 1f;
        }
        return CANOPY;
    }

    /** How much of the sky around {@code pos} is open, 0..1 (the column and four neighbours). */
    public static float openness(Level level, BlockPos pos) {
        float open = 1f - lid(level, pos);
        for (int i = 0; i < NEIGHBOURS.length; i += 2) {
            open += 1f - lid(level, pos.offset(NEIGHBOURS[i][0] * 2, 0, NEIGHBOURS[i][1] * 2));
        }
        return open / 5f;
    }

    /** How exposed {@code pos} is to the wind, 0..1. */
    public static float exposure(Level level, BlockPos pos) {
        return (1f - walls(level, pos)) * (1f - 0.5f * lid(level, pos));
    }

    public static Cover at(Level level, BlockPos pos, double windX, double windZ) {
        float overhead = lid(level, pos);
        float walls = walls(level, pos);
        double length = Math.sqrt(windX * windX + windZ * windZ);
        float windward = length < 1.0E-4 ? walls : wallAlong(level, pos, -windX / length, -windZ / length);
        return new Cover(overhead, windward, (walls * NEIGHBOURS.length + overhead) / (NEIGHBOURS.length + 1));
    }

    public static float against(Level level, BlockPos pos, Arrival arrival, double windX, double windZ) {
        return at(level, pos, windX, windZ).against(arrival);
    }

    /** The mean wall cover over the eight directions. */
    private static float walls(Level level, BlockPos pos) {
        float sum = 0f;
        for (int[] step : NEIGHBOURS) {
            sum += wallAlong(level, pos, step[0], step[1]);
        }
        return sum / NEIGHBOURS.length;
    }

    /** 1 for a wall right beside {@code pos} in direction (dx, dz), less the further it stands. */
    private static float wallAlong(Level level, BlockPos pos, double dx, double dz) {
        for (int d = 1; d <= REACH; d++) {
            BlockPos at = BlockPos.containing(pos.getX() + 0.5 + dx * d, pos.getY() + 0.5, pos.getZ() + 0.5 + dz * d);
            if (blocks(level.getBlockState(at))) return 1f - (d - 1f) / REACH;
        }
        return 0f;
    }

    private static boolean blocks(BlockState state) {
        return !state.isAir() && state.blocksMotion();
    }
}
