/*
 * Riftspike right-click either toggles a per-stack marker flag when m_6144_ holds, or blinks the
 * player forward along the look direction. The blink finds the farthest free spot up to 7 blocks
 * away, teleports there, clears motion and fall state, stores a token for the client animation,
 * and starts a cooldown of 100.
 */
package com.galtalin.vault.starter;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RiftspikeItem extends BaseStarterWeaponItem {
    public RiftspikeItem(Item.Properties properties) { super(properties); }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6144_()) {
            if (!level.m_5776_()) {
                // Flips the stored flag; an absent key reads as false, so the first toggle sets it
                // to true.
                boolean disabled = stack.m_41784_().m_128471_("RiftMarkerDisabled");
                stack.m_41784_().m_128379_("RiftMarkerDisabled", !disabled);
                player.m_150109_().m_6596_();
            }
            return InteractionResultHolder.m_19096_(stack);
        }
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        if (level.m_5776_()) return InteractionResultHolder.m_19096_(stack);
        if (!blink(level, player, stack)) return InteractionResultHolder.m_19100_(stack);
        return InteractionResultHolder.m_19096_(stack);
    }

    private boolean blink(Level level, Player player, ItemStack stack) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 start = player.m_20182_();
        AABB box = player.m_20191_();
        double distance = 0.0;
        // Steps down from 7.0 by 0.25 to 0.75, 26 candidate offsets, and keeps the first, so the
        // longest, whose shifted bounding box passes m_45756_.
        for (double test = 7.0; test >= 0.75; test -= 0.25) {
            if (level.m_45756_(player, box.m_82386_(look.f_82479_ * test, look.f_82480_ * test, look.f_82481_ * test))) {
                distance = test;
                break;
            }
        }
        // With no free offset, distance stays 0.0, so the use fails and no cooldown starts.
        if (distance < 0.75) return false;
        player.m_6021_(start.f_82479_ + look.f_82479_ * distance, start.f_82480_ + look.f_82480_ * distance, start.f_82481_ + look.f_82481_ * distance);
        player.m_20334_(0.0, 0.0, 0.0);
        StarterWeaponFixes.resetFall(player);
        // Stored as game time plus one so that 0 means no blink yet; StarterClientProperties
        // subtracts the one to recover the blink tick.
        stack.m_41784_().m_128356_("RiftspikeAnimToken", level.m_46467_() + 1L);
        player.m_36335_().m_41524_(this, 100);
        player.m_150109_().m_6596_();
        return true;
    }
}
