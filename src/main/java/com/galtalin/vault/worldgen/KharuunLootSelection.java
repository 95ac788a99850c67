/*
 * Decides which registered items may appear as Kharuun ship loot. Only items from namespaces other
 * than minecraft qualify, and two of this mod's own items and any path containing a listed
 * high-tier word are left out. Of the rest, an item is kept if m_41472_ holds for it or its path
 * has a material word.
 */
package com.galtalin.vault.worldgen;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class KharuunLootSelection {
    private static final Set<String> EXCLUDED = Set.of(
            "netherite", "nether_star", "creative", "bedrock", "infinity", "infinite",
            "ultimate", "singularity", "antimatter", "awakened", "chaotic", "dragon",
            "nuclear", "plutonium", "uranium", "admin", "debug");
    private static final Set<String> MATERIALS = Set.of(
            "ingot", "nugget", "dust", "gem", "plate", "gear", "rod", "wire", "coal", "leather", "scrap");

    private KharuunLootSelection() {}

    public static boolean eligible(ResourceLocation key, Item item) {
        if (key == null || key.m_135827_().equals("minecraft")
                || Set.of("arctanias_vault:arctanium_ingot", "arctanias_vault:arctanian_tech").contains(key.toString())) {
            return false;
        }
        String path = key.m_135815_();
        // Exclusion matches substrings, so a path such as dragon_scale is dropped even though it
        // is not itself a listed word.
        if (EXCLUDED.stream().anyMatch(path::contains)) return false;
        if (item.m_41472_()) return true;
        // Material words must be whole tokens between underscores or slashes: tin_plate matches,
        // but platedtin does not.
        for (String token : path.split("[_/]+")) if (MATERIALS.contains(token)) return true;
        return false;
    }
}
