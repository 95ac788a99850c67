// Stand-in for the host class net.minecraft.world.level.storage.DimensionDataStorage: a plain replacement, not the original.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The saved data of one level, by name. Saving writes each dirty entry as a tag into the store
 * (the stand-in's "data" folder: a map of name to tag that outlives the server when the caller keeps
 * it); a later lookup of a name not yet loaded reads it back through the load function.
 */
public class DimensionDataStorage {
    private static final int DATA_VERSION = 3465;

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> store;

    public DimensionDataStorage(Map<String, CompoundTag> store) {
        this.store = store;
    }

    // computeIfAbsent(load, create, name): the loaded entry, else read from the store, else made new
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T existing = get(load, name);
        if (existing != null) {
            return existing;
        }
        T created = create.get();
        cache.put(name, created);
        return created;
    }

    /** The entry, read from the store if not loaded yet, or null. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        SavedData loaded = cache.get(name);
        if (loaded != null) {
            return (T) loaded;
        }
        CompoundTag file = store.get(name);
        if (file == null) {
            return null;
        }
        T read = load.apply(file.m_128469_("data").m_6426_());
        if (read != null) {
            cache.put(name, read);
        }
        return read;
    }

    /** Puts an entry in under a name. */
    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry to the store and clears its dirty flag. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", data.m_7176_(new CompoundTag()));
                file.m_128405_("DataVersion", DATA_VERSION);
                store.put(entry.getKey(), file);
                data.setDirty(false);
            }
        }
    }
}
