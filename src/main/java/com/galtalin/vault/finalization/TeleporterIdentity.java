/*
 * Handles MissingMappingsEvent for the arctanias_vault namespace. Block and item entries whose
 * path is teleporter are remapped to TeleporterBootstrap's TELEPORTER block and TELEPORTER_ITEM
 * item, and other missing entries are left untouched.
 */
package com.galtalin.vault.finalization;

import com.galtalin.vault.teleporter.TeleporterBootstrap;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault")
public final class TeleporterIdentity {
    @SubscribeEvent
    public static void remap(MissingMappingsEvent event) {
        // Blocks and items are handled in separate passes because each registry has its own
        // mapping list.
        for (var mapping : event.getMappings(ForgeRegistries.Keys.BLOCKS, "arctanias_vault"))
            if (mapping.getKey().m_135815_().equals("teleporter"))
                mapping.remap(TeleporterBootstrap.TELEPORTER.get());
        for (var mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, "arctanias_vault"))
            if (mapping.getKey().m_135815_().equals("teleporter"))
                mapping.remap(TeleporterBootstrap.TELEPORTER_ITEM.get());
    }
}
