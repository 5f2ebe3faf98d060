package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's VoxelShape: a list of boxes in block-local coordinates. */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * Unlike Minecraft, which builds a new mutable list on each call, this returns the same
     * unmodifiable list every time, so callers cannot add to it.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.getFirst();
        double x1 = b.minX, y1 = b.minY, z1 = b.minZ, x2 = b.maxX, y2 = b.maxY, z2 = b.maxZ;
        for (AABB a : boxes) {
            x1 = Math.min(x1, a.minX);
            y1 = Math.min(y1, a.minY);
            z1 = Math.min(z1, a.minZ);
            x2 = Math.max(x2, a.maxX);
            y2 = Math.max(y2, a.maxY);
            z2 = Math.max(z2, a.maxZ);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    /** The highest extent along {@code axis} at the point (a, b) of the other two axes, in x-y-z order. */
    public double max(Direction.Axis axis, double a, double b) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB box : boxes) {
            boolean inside = switch (axis) {
                case X -> a >= box.minY && a <= box.maxY && b >= box.minZ && b <= box.maxZ;
                case Y -> a >= box.minX && a <= box.maxX && b >= box.minZ && b <= box.maxZ;
                case Z -> a >= box.minX && a <= box.maxX && b >= box.minY && b <= box.maxY;
            };
            if (inside) max = Math.max(max, axis.choose(box.maxX, box.maxY, box.maxZ));
        }
        return max;
    }
}
