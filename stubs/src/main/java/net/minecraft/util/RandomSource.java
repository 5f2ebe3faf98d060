package net.minecraft.util;

/** Stand-in for Minecraft's RandomSource: a seeded, deterministic pseudo-random source. */
public interface RandomSource {
    static RandomSource create() {
        return create(System.nanoTime() ^ Thread.currentThread().threadId() * 0x9E3779B97F4A7C15L);
    }

    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    static RandomSource createThreadLocalInstance(long seed) {
        return new Seeded(seed);
    }

    void setSeed(long seed);

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** Java's linear congruential generator, seeded like java.util.Random. */
    final class Seeded implements RandomSource {
        private long seed;
        private double nextGaussian;
        private boolean haveGaussian;

        Seeded(long seed) {
            setSeed(seed);
        }

        @Override
        public void setSeed(long seed) {
            this.seed = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
            haveGaussian = false;
        }

        /**
         * No guard against two threads at once, unlike the game's legacy source, whose seed update
         * throws when it detects concurrent access.
         */
        private int next(int bits) {
            seed = seed * 0x5DEECE66DL + 0xBL & ((1L << 48) - 1);
            return (int) (seed >>> 48 - bits);
        }

        @Override
        public int nextInt(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
            int bits, value;
            do {
                bits = next(31);
                value = bits % bound;
            } while (bits - value + (bound - 1) < 0);
            return value;
        }

        @Override
        public float nextFloat() {
            return next(24) * 0x1.0p-24F;
        }

        @Override
        public double nextDouble() {
            return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
        }

        @Override
        public double nextGaussian() {
            if (haveGaussian) {
                haveGaussian = false;
                return nextGaussian;
            }
            double v1, v2, s;
            do {
                v1 = 2 * nextDouble() - 1;
                v2 = 2 * nextDouble() - 1;
                s = v1 * v1 + v2 * v2;
            } while (s >= 1 || s == 0);
            double multiplier = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
            nextGaussian = v2 * multiplier;
            haveGaussian = true;
            return v1 * multiplier;
        }
    }
}
