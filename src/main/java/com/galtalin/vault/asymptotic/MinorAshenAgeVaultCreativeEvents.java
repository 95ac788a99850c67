/*
 * On the mod bus, adds the minor vault item when the tab being built has the same key instance as
 * GALTALIN_TAB, and leaves every other tab as it is.
 */
package com.galtalin.vault.asymptotic;

import com.galtalin.vault.registry.ModCreativeTabs;

import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MinorAshenAgeVaultCreativeEvents {
    private MinorAshenAgeVaultCreativeEvents() {
    }

    @SubscribeEvent
    public static void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == ModCreativeTabs.GALTALIN_TAB.getKey()) {
            event.accept(MinorAshenAgeVaultBootstrap.MINOR_ASHEN_AGE_VAULT_ITEM);
        }
    }
}
