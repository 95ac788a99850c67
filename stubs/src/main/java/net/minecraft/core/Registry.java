// Stand-in for the host class net.minecraft.core.Registry: a plain replacement, not the original.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry of values by id, iterated in registration order. The built-in, Forge and data-driven registries implement it. */
public interface Registry<T> extends Iterable<T> {
    // get(id): null when absent
    T m_7745_(ResourceLocation id);

    // getKey(value): null when the value is not registered
    ResourceLocation m_7981_(T value);

    // getHolder(key)
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
}
