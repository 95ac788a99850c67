// Stand-in for the host class net.minecraftforge.registries.RegistryObject: a plain replacement, not the original.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named entry of a registry, filled once the registry holds a value under that name. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceKey<T> key;
    private final ResourceKey<? extends Registry<? super T>> registryKey;

    RegistryObject(ResourceKey<? extends Registry<? super T>> registryKey, ResourceLocation name) {
        this.registryKey = registryKey;
        this.key = ResourceKey.m_135785_(castKey(registryKey), name);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<Registry<T>> castKey(ResourceKey<?> key) {
        return (ResourceKey<Registry<T>>) key;
    }

    /**
     * Looks the value up in the registry on every call, unlike Forge, which keeps the value in a
     * field and refills it when registries update.
     */
    @SuppressWarnings("unchecked")
    private T lookup() {
        ForgeRegistry<Object> registry = ForgeRegistry.of(castKey(registryKey));
        return registry.containsKey(key.m_135782_()) ? (T) registry.getValue(key.m_135782_()) : null;
    }

    @Override
    public T get() {
        T value = lookup();
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + key.m_135782_());
    }

    public boolean isPresent() {
        return lookup() != null;
    }

    public ResourceLocation getId() {
        return key.m_135782_();
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + key.m_135782_() + "]";
    }
}
