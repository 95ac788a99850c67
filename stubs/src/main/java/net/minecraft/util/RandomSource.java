// Stand-in for the host class net.minecraft.util.RandomSource: a plain replacement, not the original.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers (here a java.util.Random underneath). */
public interface RandomSource {
    // nextInt(bound): 0 inclusive to bound exclusive
    int m_188503_(int bound);

    // nextFloat: 0 inclusive to 1 exclusive
    float m_188501_();

    // nextDouble: 0 inclusive to 1 exclusive
    double m_188500_();

    // create(seed)
    static RandomSource m_216335_(long seed) {
        return new JavaRandom(new Random(seed));
    }

    /** A source with a random seed, for levels and entities. */
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    /** The plain implementation over java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }
    }
}
