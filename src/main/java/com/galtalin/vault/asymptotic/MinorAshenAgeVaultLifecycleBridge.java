/*
 * When the mod is constructed, hands the mod event bus to the bootstrap so its block, item and
 * block entity registers attach before registration happens.
 */
package com.galtalin.vault.asymptotic;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MinorAshenAgeVaultLifecycleBridge {
    private MinorAshenAgeVaultLifecycleBridge() {
    }

    @SubscribeEvent
    public static void onConstructMod(FMLConstructModEvent event) {
        MinorAshenAgeVaultBootstrap.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
