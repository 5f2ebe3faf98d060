package net.minecraft.world.attribute;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's GaussianSampler: weighs the cells around a position by a Gaussian of their distance. */
public final class GaussianSampler {
    private static final int REACH = 2;

    @FunctionalInterface
    public interface Sampler<V> {
        V get(int x, int y, int z);
    }

    @FunctionalInterface
    public interface Accumulator<V> {
        void accumulate(double weight, V value);
    }

    private GaussianSampler() {
    }

    /** Samples the 5x5x5 cells around pos (in cell units); each weight is exp(-d^2 / 2) of the distance to the cell's centre. */
    public static <V> void sample(Vec3 pos, Sampler<V> sampler, Accumulator<V> accumulator) {
        int cx = (int) Math.floor(pos.x), cy = (int) Math.floor(pos.y), cz = (int) Math.floor(pos.z);
        for (int x = cx - REACH; x <= cx + REACH; x++) {
            for (int y = cy - REACH; y <= cy + REACH; y++) {
                for (int z = cz - REACH; z <= cz + REACH; z++) {
                    double dx = x + 0.5 - pos.x, dy = y + 0.5 - pos.y, dz = z + 0.5 - pos.z;
                    accumulator.accumulate(Math.exp(-(dx * dx + dy * dy + dz * dz) / 2.0), sampler.get(x, y, z));
                }
            }
        }
    }
}
