// Stand-in for Minecraft's net.minecraft.util.RandomSource (the game is not available here).
package net.minecraft.util;

import java.util.Random;

/** A seedable source of random numbers. */
public interface RandomSource {
    static RandomSource create() {
        return new Source(new Random());
    }

    static RandomSource create(long seed) {
        return new Source(new Random(seed));
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    double nextGaussian();

    /** A value in {@code [min, max]}. */
    default int nextIntBetweenInclusive(int min, int max) {
        return min + nextInt(max - min + 1);
    }

    /** The stand-in source, backed by {@link Random}. */
    final class Source implements RandomSource {
        /**
         * Backed by java.util.Random, which tolerates calls from several threads; the game's
         * seeded source throws when two threads draw from it at once.
         */
        private final Random random;

        Source(Random random) {
            this.random = random;
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
