// Stand-in for the host class net.minecraft.world.level.storage.loot.providers.number.UniformGenerator: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

/** A number drawn evenly between a minimum and a maximum. */
public class UniformGenerator {
    private final float min;
    private final float max;

    private UniformGenerator(float min, float max) {
        this.min = min;
        this.max = max;
    }

    // between
    public static UniformGenerator m_165780_(float min, float max) {
        return new UniformGenerator(min, max);
    }

    /** A whole number from floor(min) to floor(max), both included. */
    public int getInt(LootContext context) {
        int low = (int) Math.floor(min);
        int high = (int) Math.floor(max);
        if (high <= low) {
            return low;
        }
        int value = low + (int) (context.m_230907_().m_188500_() * (high - low + 1));
        return Math.min(value, high);
    }
}
