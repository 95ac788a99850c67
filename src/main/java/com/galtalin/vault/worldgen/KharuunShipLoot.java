/*
 * Adds a pool of materials from installed mods to the kharuun_ship chest loot table as it loads,
 * drawing items from the Forge item registry through KharuunLootSelection. Items are gathered and
 * counted per namespace first. Each is then added with a weight that shares the pool between
 * namespaces, and rolls and stack sizes are both uniform between one and three.
 */
package com.galtalin.vault.worldgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KharuunShipLoot {
    private KharuunShipLoot() {}

    @SubscribeEvent
    public static void load(LootTableLoadEvent event) {
        if (!event.getName().equals(new ResourceLocation("arctanias_vault", "chests/kharuun_ship"))) {
            return;
        }

        List<Item> eligible = new ArrayList<>();
        Map<String, Integer> namespaceCounts = new HashMap<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            if (KharuunLootSelection.eligible(key, item)) {
                eligible.add(item);
                namespaceCounts.merge(key.m_135827_(), 1, Integer::sum);
            }
        }
        // Without eligible items no pool is added, and the table stays unchanged.
        if (eligible.isEmpty()) return;

        // Weight each entry so every mod namespace gets a roughly equal share.
        LootPool.Builder pool = LootPool.m_79043_().name("kharuun_installed_mod_materials")
                .m_165133_(UniformGenerator.m_165780_(1.0F, 3.0F));
        for (Item item : eligible) {
            // key is non-null here because eligible rejects null keys.
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            // Weight is 1000 divided by the namespace's item count, at least 1. A mod with 4 items
            // gives each 250 and one with 3 gives each 333, so both total about 1000. A mod with
            // more than 1000 items gets weight 1 each and so a larger share.
            pool.m_79076_(LootItem.m_79579_(item)
                    .m_79707_(Math.max(1, 1000 / namespaceCounts.get(key.m_135827_())))
                    .m_79078_(SetItemCountFunction.m_165412_(UniformGenerator.m_165780_(1.0F, 3.0F))));
        }
        event.getTable().addPool(pool.m_79082_());
    }
}
