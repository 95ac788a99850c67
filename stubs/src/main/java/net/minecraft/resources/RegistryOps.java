// Stand-in for the host class net.minecraft.resources.RegistryOps: a plain replacement, not the original.
package net.minecraft.resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;

/** Ops that also see the registries of a data load, so a codec can turn an id or a "#" tag into holders. */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> ops;
    private final Map<ResourceKey<?>, MappedRegistry<?>> registries = new HashMap<>();

    public RegistryOps(DynamicOps<T> ops, MappedRegistry<?>... registries) {
        this.ops = ops;
        for (MappedRegistry<?> registry : registries) {
            this.registries.put(registry.key(), registry);
        }
    }

    @Override
    public DataResult<T> get(T input, String key) {
        return ops.get(input, key);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return ops.getStringValue(input);
    }

    /** The holders a value names in a registry: "#ns:path" for a tag, else one id. */
    @SuppressWarnings("unchecked")
    public <E> DataResult<HolderSet<E>> holderSet(ResourceKey<? extends Registry<E>> registryKey, T input) {
        MappedRegistry<E> registry = (MappedRegistry<E>) registries.get(registryKey);
        if (registry == null) return DataResult.error("Can't access registry " + registryKey);
        return getStringValue(input).flatMap(name -> {
            Optional<HolderSet<E>> holders = name.startsWith("#") ? registry.getTag(new ResourceLocation(name.substring(1)))
                    : registry.m_203636_(ResourceKey.m_135785_(registryKey, new ResourceLocation(name)))
                            .map(holder -> new HolderSet<>(List.<Holder<E>>of(holder)));
            return holders.map(DataResult::success).orElseGet(() -> DataResult.error("Unknown " + name + " in " + registryKey));
        });
    }
}
