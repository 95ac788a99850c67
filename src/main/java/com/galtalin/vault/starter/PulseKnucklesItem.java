/*
 * Right-click handler for the knuckles: a use while this item is on the player's cooldown is
 * rejected at once; otherwise the server side starts the pulse through
 * StarterWeaponsEvents.beginPulse, and both sides return the same result for the held stack.
 */
package com.galtalin.vault.starter;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PulseKnucklesItem extends BaseStarterWeaponItem {
    public PulseKnucklesItem(Item.Properties properties) { super(properties); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = StarterRuntime.itemInHand(player, hand);
        if (StarterRuntime.onCooldown(player, this)) return InteractionResultHolder.m_19100_(stack);
        if (!StarterRuntime.isClient(level)) StarterWeaponsEvents.beginPulse(player, stack);
        return InteractionResultHolder.m_19096_(stack);
    }
}
