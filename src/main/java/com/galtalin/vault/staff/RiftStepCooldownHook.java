/*
 * Ends a player's rift step and then sets its cooldown, one game tick when StaffArmorAttunement
 * reports the player as attuned and otherwise the configured RIFT_STEP cooldown.
 */
package com.galtalin.vault.staff;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.server.level.ServerPlayer;

public final class RiftStepCooldownHook {
    private RiftStepCooldownHook() {}

    public static void stopRiftAndStartCooldown(ServerPlayer player) {
        StaffRuntime.stopRift(player);
        int cooldown = StaffArmorAttunement.isAttuned(player)
                ? 1
                : ArctaniasVaultConfig.cooldownTicks(StaffMode.RIFT_STEP);
        // Stores an absolute end tick rather than a duration: at game time 1000 with a cooldown of
        // 60, the tag holds 1060.
        player.getPersistentData().m_128356_(
                "ArctanianStaffCooldown_RIFT_STEP",
                player.m_9236_().m_46467_() + cooldown
        );
    }
}
