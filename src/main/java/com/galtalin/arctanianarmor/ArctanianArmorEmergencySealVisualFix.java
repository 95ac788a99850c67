/*
 * Decides whether an ashfall trace runs for a fall, using the entity's health and absorption, and
 * turns a fall distance into an ashfall damage value.
 */
package com.galtalin.arctanianarmor;

public final class ArctanianArmorEmergencySealVisualFix {
    private ArctanianArmorEmergencySealVisualFix() {}

    public static boolean shouldRunAshfall(Object entity, float fallDistance) {
        if (fallDistance < 7.0F) return false;
        try {
            // A null entity, or any failure in the hooks below, lets the trace run.
            if (entity == null) return true;
            float health = CoreVfxHooks.health(entity);
            float absorption = Math.max(0.0F, CoreVfxHooks.absorption(entity));
            // Skip the trace when the scaled fall damage alone would use up health and absorption.
            float estimatedDamage = Math.max(0.0F, fallDistance - 3.0F) * 0.4F;
            // A 13-block fall estimates 4.0, so health 3 with no absorption returns false, while
            // zero or negative health returns true.
            return !(health > 0.0F) || !(estimatedDamage >= health + absorption);
        } catch (Throwable ignored) {
            return true;
        }
    }

    public static float ashfallDamage(float fallDistance) {
        // fallDistance divided by 4 and clamped to 2 through 8: 20 gives 5, 7 gives 2 and 40 gives
        // 8.
        return Math.min(8.0F, Math.max(2.0F, fallDistance / 4.0F));
    }

}
