// Stand-in for the host class net.minecraftforge.registries.IForgeRegistry: a plain replacement, not the original.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry as Forge shows it: values by id, ids by value. */
public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The value, else the registry's default value (air for items and blocks), else null. */
    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();
}
