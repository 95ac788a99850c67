/*
 * Offers one static method taking a player whose body is empty, so calling it has no effect.
 */
package com.galtalin.vault.item;

import net.minecraft.world.entity.player.Player;

public final class ScoobsRiptideDripHelper {
    private ScoobsRiptideDripHelper() {
    }

    public static void heldVanillaWaterParticles(Player player) {
        // Intentionally empty.
    }
}
