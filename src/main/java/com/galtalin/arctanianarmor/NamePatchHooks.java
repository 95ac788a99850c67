/*
 * Feeds registry objects into a creative tab event, skipping nulls, entries on a fixed hidden
 * list, and values that are not ItemLike. The caller's seen set is updated in place, so an item
 * accepted once, in this call or an earlier one sharing the set, is not accepted again.
 */
package com.galtalin.arctanianarmor;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.RegistryObject;

/** Creative tab display helper for pruned registry objects. */
public final class NamePatchHooks {
    private NamePatchHooks() {
    }

    public static void acceptAllFiltered(BuildCreativeModeTabContentsEvent event, Set<ItemLike> seen, Iterable<? extends RegistryObject<?>> registryObjects) {
        for (RegistryObject registryObject : registryObjects) {
            if (registryObject == null) continue;
            if (isHiddenCreativeEntry(registryObject)) continue;

            Object value = registryObject.get();
            // seen.add returns false for an item already present, which is what filters
            // duplicates; the hidden check runs before get() is called.
            if (value instanceof ItemLike item && seen.add(item)) {
                event.accept(registryObject);
            }
        }
    }

    private static boolean isHiddenCreativeEntry(RegistryObject<?> registryObject) {
        ResourceLocation id = registryObject.getId();
        if (id == null) {
            return false;
        }

        // Only ids whose m_135827_() is arctanias_vault can be hidden, and a null id is never
        // hidden.
        if (!"arctanias_vault".equals(id.m_135827_())) {
            return false;
        }

        String path = id.m_135815_();
        return "removed_x".equals(path)
                || "scoobs_riptide".equals(path)
                || "hennis_blade".equals(path)
                || "volos_iron_verdict".equals(path)
                || "ogdues_snowstorm".equals(path)
                || "nixy_striker".equals(path)
                || "devil_sword_conin".equals(path)
                || "ryzes_ravager".equals(path)
                || "draconian".equals(path)
                || "obsidian_ripstick".equals(path)
                || "nono_deathsickle".equals(path);
    }
}
