// Stand-in for the host class net.minecraft.core.MappedRegistry: a plain replacement, not the original.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry filled by one data load (a world's worldgen data): values by id in load order, and its tags. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, List<Holder<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public void register(ResourceLocation id, T value) {
        if (byId.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        }
        byValue.put(value, ResourceKey.m_135785_(key, id));
    }

    // get(id): null when absent
    @Override
    public T m_7745_(ResourceLocation id) {
        return byId.get(id);
    }

    // getKey(value): null when the value is not registered
    @Override
    public ResourceLocation m_7981_(T value) {
        ResourceKey<T> entry = byValue.get(value);
        return entry == null ? null : entry.m_135782_();
    }

    // getHolder(key)
    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> entry) {
        T value = byId.get(entry.m_135782_());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(byValue.get(value), value));
    }

    /** Adds holders to a tag (the files of one tag in several data packs add up). */
    public void bindTag(ResourceLocation tag, List<Holder<T>> holders) {
        tags.computeIfAbsent(tag, id -> new ArrayList<>()).addAll(holders);
    }

    // getTag: empty when no file made the tag
    public Optional<HolderSet<T>> getTag(ResourceLocation tag) {
        return Optional.ofNullable(tags.get(tag)).map(HolderSet::new);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
