/*
 * Adds every colored display-case item to GALTALIN_TAB when the mod bus builds creative tabs. The
 * base item is added separately by DisplayCaseMod, and other tabs are left untouched.
 */
package com.galtalin.displaycase;

import com.galtalin.vault.registry.ModCreativeTabs;

import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = DisplayCaseMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DisplayCaseVariantCreativeEvents {

    private DisplayCaseVariantCreativeEvents() {}

    @SubscribeEvent
    public static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == ModCreativeTabs.GALTALIN_TAB.getKey()) {
            DisplayCaseVariantRegistry.acceptCreativeItems(event);
        }
    }
}
