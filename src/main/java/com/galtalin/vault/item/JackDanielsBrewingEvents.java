/*
 * Runs the config file sanitizer once during common setup on the mod event bus.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfigFileSanitizer;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JackDanielsBrewingEvents {
    private JackDanielsBrewingEvents() {
    }

    @SubscribeEvent
    public static void commonSetup(FMLCommonSetupEvent event) {
        ArctaniasVaultConfigFileSanitizer.sanitize();
    }
}
