// Stand-in for the host class net.minecraftforge.registries.ForgeRegistry: a plain replacement, not the original.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The one storage behind ForgeRegistries, BuiltInRegistries and Registries: one instance per
 * registry key, created on first use. Entries keep their insertion order; one id holds one value
 * and one value has one id.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceKey<V>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /** The registry for this key (created empty on first use). */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> registryKey) {
        ResourceLocation name = registryKey.m_135782_();
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(name, n -> new ForgeRegistry<>(
                ResourceKey.m_135788_(n), defaultKeyFor(n)));
    }

    /** The registry with this name (created empty on first use). */
    public static <V> ForgeRegistry<V> of(ResourceLocation registryName) {
        return of(ResourceKey.<V>m_135788_(registryName));
    }

    /** Every registry created so far, in creation order. */
    public static synchronized List<ForgeRegistry<?>> all() {
        return new ArrayList<>(REGISTRIES.values());
    }

    private static ResourceLocation defaultKeyFor(ResourceLocation registryName) {
        String path = registryName.m_135815_();
        boolean defaulted = "minecraft".equals(registryName.m_135827_()) && (path.equals("item") || path.equals("block"));
        return defaulted ? new ResourceLocation("minecraft", "air") : null;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public void register(ResourceLocation id, V value) {
        register(ResourceKey.m_135785_(key, id), value);
    }

    /** Registers under the given key object, so lookups of the value give back that same key. */
    public synchronized void register(ResourceKey<V> entryKey, V value) {
        if (value == null) {
            throw new IllegalArgumentException("Can't register a null value as " + entryKey.m_135782_() + " in " + getRegistryName());
        }
        ResourceLocation id = entryKey.m_135782_();
        V old = byId.get(id);
        if (old != null && old != value) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + getRegistryName());
        }
        ResourceKey<V> existing = byValue.get(value);
        if (existing != null && !existing.m_135782_().equals(id)) {
            throw new IllegalStateException("The object " + value + " has been registered twice for the same name "
                    + existing.m_135782_() + " and " + id + " in " + getRegistryName());
        }
        byId.put(id, value);
        byValue.put(value, entryKey);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** An old id that resolves to the value now registered under another id (from a remap). */
    public synchronized void addAlias(ResourceLocation from, ResourceLocation to) {
        aliases.put(from, to);
    }

    @Override
    public synchronized V getValue(ResourceLocation id) {
        V value = byId.get(id);
        if (value == null && aliases.containsKey(id)) {
            value = byId.get(aliases.get(id));
        }
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        ResourceKey<V> entryKey = byValue.get(value);
        return entryKey == null ? null : entryKey.m_135782_();
    }

    /** The key the value was registered under (the same object a RegistryObject of it holds). */
    public synchronized Optional<ResourceKey<V>> getResourceKey(V value) {
        return Optional.ofNullable(byValue.get(value));
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Collection<V> getValues() {
        return Collections.unmodifiableList(new ArrayList<>(byId.values()));
    }

    // Registry.get(id)
    @Override
    public V m_7745_(ResourceLocation id) {
        return getValue(id);
    }

    // Registry.getKey(value)
    @Override
    public ResourceLocation m_7981_(V value) {
        return getKey(value);
    }

    // Registry.getHolder(key)
    @Override
    public synchronized Optional<Holder.Reference<V>> m_203636_(ResourceKey<V> entryKey) {
        V value = byId.get(entryKey.m_135782_());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(byValue.get(value), value));
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    /**
     * Host action, world load (Forge's registry snapshot): the ids the save names that this
     * registry lacks go out in a MissingMappingsEvent on the FORGE bus, whose listeners may remap
     * them. Returns the ids still missing afterwards.
     */
    public List<ResourceLocation> loadSnapshot(Collection<ResourceLocation> savedIds) {
        List<ResourceLocation> missing = new ArrayList<>();
        for (ResourceLocation id : savedIds) {
            if (!containsKey(id)) {
                missing.add(id);
            }
        }
        if (!missing.isEmpty()) {
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(key, missing));
        }
        List<ResourceLocation> left = new ArrayList<>();
        for (ResourceLocation id : missing) {
            synchronized (this) {
                if (!aliases.containsKey(id)) {
                    left.add(id);
                }
            }
        }
        return left;
    }

    @Override
    public String toString() {
        return "Registry[" + getRegistryName() + "]";
    }
}
