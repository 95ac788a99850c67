// Stand-in for the host class net.minecraft.world.level.storage.loot.LootContext: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** What loot is rolled for: the values of the situation (entity, block, tool...) and a random source. */
public class LootContext {
    private final Map<LootContextParam<?>, Object> params = new HashMap<>();
    private final RandomSource random;

    public LootContext(RandomSource random) {
        this.random = random;
    }

    /** Sets one value (the host builds a context this way). */
    public <T> LootContext withParameter(LootContextParam<T> param, T value) {
        params.put(param, value);
        return this;
    }

    // getParamOrNull
    @SuppressWarnings("unchecked")
    public <T> T m_78953_(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    // getRandom
    public RandomSource m_230907_() {
        return random;
    }
}
