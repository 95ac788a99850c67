// Stand-in for the host class net.minecraftforge.registries.MissingMappingsEvent: a plain replacement, not the original.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on the FORGE bus when saved data names registry ids that are not registered. A listener
 * may remap a missing id to a registered value; the registry then resolves the old id to it.
 */
public class MissingMappingsEvent extends Event {
    /** One missing id of one registry. */
    public static class Mapping<T> {
        private final ForgeRegistry<T> registry;
        private final ResourceLocation key;

        Mapping(ForgeRegistry<T> registry, ResourceLocation key) {
            this.registry = registry;
            this.key = key;
        }

        public ResourceLocation getKey() {
            return key;
        }

        /** Resolves the missing id to this registered value from now on. */
        public void remap(T value) {
            ResourceLocation targetId = registry.getKey(value);
            if (targetId == null) {
                throw new IllegalArgumentException("Cannot remap " + key + " to an unregistered value " + value);
            }
            registry.addAlias(key, targetId);
        }
    }

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final List<Mapping<?>> mappings = new ArrayList<>();

    /** The missing ids of one registry. */
    public <T> MissingMappingsEvent(ResourceKey<? extends Registry<T>> registryKey, Collection<ResourceLocation> missing) {
        this.registryKey = registryKey;
        ForgeRegistry<T> registry = ForgeRegistry.of(registryKey);
        for (ResourceLocation id : missing) {
            mappings.add(new Mapping<>(registry, id));
        }
    }

    /** The missing ids of the given registry under the given namespace. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> key, String namespace) {
        List<Mapping<T>> out = new ArrayList<>();
        if (!registryKey.equals(key)) {
            return out;
        }
        for (Mapping<?> mapping : mappings) {
            if (mapping.getKey().m_135827_().equals(namespace)) {
                out.add((Mapping<T>) mapping);
            }
        }
        return out;
    }
}
