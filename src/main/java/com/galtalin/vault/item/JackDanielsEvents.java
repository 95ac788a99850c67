/*
 * Registers eight static handlers on the Forge bus for item and block clicks, player ticks,
 * damage, death and block breaking; every body is empty, so each event is received and left
 * unchanged.
 */
package com.galtalin.vault.item;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JackDanielsEvents {
    private JackDanielsEvents() {
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
    }

    /**
     * Two separate handlers listen to the same hurt event and both leave it untouched.
     */
    @SubscribeEvent
    public static void onLivingHurtSurvivalDodge(LivingHurtEvent event) {
    }

    @SubscribeEvent
    public static void onLivingHurtBarFight(LivingHurtEvent event) {
    }

    /**
     * Both death handlers are empty, so no state is cleared and no loot is added.
     */
    @SubscribeEvent
    public static void onPlayerDeathClear(LivingDeathEvent event) {
    }

    @SubscribeEvent
    public static void onLivingDeathLoot(LivingDeathEvent event) {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
    }
}
