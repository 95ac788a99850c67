/*
 * Registers a Forge listener for living-entity hurt events whose handler is empty, so hurt events
 * pass through it unchanged.
 */
package com.galtalin.arctanianarmor;

import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArctanianBattleaxeFallDamageEvents {
    private ArctanianBattleaxeFallDamageEvents() {}

    @SubscribeEvent public static void onLivingHurt(LivingHurtEvent event) {}
}
