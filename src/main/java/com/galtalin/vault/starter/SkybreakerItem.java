/*
 * Skybreaker flight is a held use. Right-click marks the stack active and starts using it, and the
 * server side arms fall safety and begins flight. Releasing clears the mark and ends flight, while
 * SkybreakerFallSafety also ends flight if the use stops some other way.
 */
package com.galtalin.vault.starter;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class SkybreakerItem extends BaseStarterWeaponItem {
    public SkybreakerItem(Item.Properties properties) { super(properties); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = StarterRuntime.itemInHand(player, hand);
        if (StarterRuntime.onCooldown(player, this)) return InteractionResultHolder.m_19100_(stack);
        // Set on both sides before the use starts, so the client also sees the active mark.
        StarterWeaponFixes.setSkybreakerActive(stack, level, true);
        StarterRuntime.startUsing(player, hand);
        if (!StarterRuntime.isClient(level)) {
            SkybreakerFallSafety.arm(player);
            StarterWeaponsEvents.beginFlight(player, stack);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * 72000 makes the use long enough that release, not the timer, normally ends it.
     */
    @Override public int m_8105_(ItemStack stack) { return 72000; }

    @Override public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int useRemaining) {
        StarterWeaponFixes.setSkybreakerActive(stack, level, false);
        if (!StarterRuntime.isClient(level) && entity instanceof Player player) {
            SkybreakerFallSafety.disarmFlight(player);
            StarterWeaponsEvents.endFlight(player, true);
        }
    }
}
