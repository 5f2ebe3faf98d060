package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Minecraft's Direction: only what genesis_horizon and its core call. */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public enum Axis {
        X, Y, Z;

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }
    }

    public enum Plane implements Iterable<Direction> {
        /**
         * Only HORIZONTAL exists here. Minecraft's Plane also has VERTICAL.
         */
        HORIZONTAL;

        @Override
        public Iterator<Direction> iterator() {
            return List.of(NORTH, EAST, SOUTH, WEST).iterator();
        }
    }
}
