/*
 * Passes up to three MobEffects to the player's m_21195_ based on two flags: f_19608_ and f_19593_
 * whenever the player is not locked in water, f_19611_ only when neither flag is set; a null
 * player is ignored.
 */
package com.galtalin.vault.item;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public final class ScoobsRiptidePassiveCleanup {
    private ScoobsRiptidePassiveCleanup() {
    }

    /**
     * Removes leftover effects from the player depending on the current state flags.
     */
    public static void cleanup(Player player, boolean lockedInWater, boolean slowFalling) {
        if (player == null) {
            return;
        }

        if (!lockedInWater) {
            player.m_21195_(MobEffects.f_19608_);
            player.m_21195_(MobEffects.f_19593_);
        }

        if (!lockedInWater && !slowFalling) {
            player.m_21195_(MobEffects.f_19611_);
        }
    }
}
