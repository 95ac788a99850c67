/*
 * Registers the staff networking channel during common setup on the mod bus, so both client and
 * server get it.
 */
package com.galtalin.vault.staff.gui;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class StaffAbilitySetupEvents {
    private StaffAbilitySetupEvents() {
    }

    @SubscribeEvent
    public static void commonSetup(FMLCommonSetupEvent event) {
        StaffAbilityNetworking.register();
    }
}
