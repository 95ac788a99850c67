/*
 * Every 5 game ticks, computes each mode's remaining cooldown for server players holding a staff
 * and sends it to that player. Each cooldown is an end time stored in the player's persistent
 * data. The client counts the values down between syncs.
 */
package com.galtalin.vault.staff.gui;

import com.galtalin.vault.staff.StaffMode;
import com.galtalin.vault.staff.StaffRuntime;
import com.galtalin.vault.staff.StaffUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StaffAbilityServerEvents {
    private static final String COOLDOWN_PREFIX = "ArctanianStaffCooldown_";

    private StaffAbilityServerEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Skips the START phase, non-server players and any tick whose game time is not a multiple
        // of 5.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.m_9236_().m_46467_() % 5L != 0L) {
            return;
        }
        if (!StaffUtil.isHoldingStaff(player)) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        CompoundTag tag = player.getPersistentData();
        int[] cooldowns = new int[StaffMode.values().length];
        for (StaffMode mode : StaffMode.values()) {
            // Keys are the prefix plus the enum constant name. Renaming a StaffMode constant
            // leaves its stored cooldown behind under the old key.
            long end = tag.m_128454_(COOLDOWN_PREFIX + mode.name());
            if (mode == StaffMode.RIFT_STEP && StaffRuntime.isRifting(player)) {
                // While rifting, RIFT_STEP is reported as 0 remaining.
                end = now;
            }
            // For example, end = 1200 and now = 1100 give 100 ticks. An end time already passed
            // clamps to 0.
            cooldowns[mode.ordinal()] = (int) Math.max(0L, end - now);
        }
        StaffAbilityNetworking.sendCooldowns(player, cooldowns);
    }
}
