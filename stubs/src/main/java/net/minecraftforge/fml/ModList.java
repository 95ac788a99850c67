// Stand-in for the host class net.minecraftforge.fml.ModList: a plain replacement, not the original.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

/** The mods the loader found, in mods.toml order. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, FMLModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Loader side. */
    public void add(FMLModContainer container) {
        mods.put(container.getModId(), container);
    }

    public List<ModInfo> getMods() {
        List<ModInfo> out = new ArrayList<>();
        for (FMLModContainer container : mods.values()) {
            out.add(container.getModInfo());
        }
        return Collections.unmodifiableList(out);
    }

    public List<FMLModContainer> getContainers() {
        return List.copyOf(mods.values());
    }
}
