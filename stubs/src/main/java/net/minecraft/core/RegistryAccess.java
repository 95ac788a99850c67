// Stand-in for the host class net.minecraft.core.RegistryAccess: a plain replacement, not the original.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

/** The registries a level or server sees, by registry key. */
public class RegistryAccess {
    // EMPTY
    public static final RegistryAccess f_243945_ = new RegistryAccess(Map.of());

    private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries;

    public RegistryAccess(Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries) {
        this.registries = registries;
    }

    // registryOrThrow
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<E>) registry;
    }
}
