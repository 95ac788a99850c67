/*
 * Copies a long visual count from vault data into a stack's own tag, raised to at least 1. It
 * reads the count back clamped to 1 through 5, using 1 when the data is null or lacks a long-typed
 * entry (type 4).
 */
package com.galtalin.vault.asymptotic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class AsymptoticVaultVisualCountBridge {
    private static final String VISUAL_COUNT_TAG = "ArctaniasVaultVisualCount";

    private AsymptoticVaultVisualCountBridge() {
    }

    public static ItemStack apply(ItemStack stack, CompoundTag vaultData) {
        if (!stack.m_41619_() && vaultData != null && vaultData.m_128425_(VISUAL_COUNT_TAG, 4)) {
            stack.m_41784_().m_128356_(VISUAL_COUNT_TAG, Math.max(1, vaultData.m_128454_(VISUAL_COUNT_TAG)));
        }
        return stack;
    }

    public static int visualCount(CompoundTag vaultData) {
        if (vaultData == null || !vaultData.m_128425_(VISUAL_COUNT_TAG, 4)) {
            return 1;
        }
        // For example, a stored 12 reads as 5 and a stored 0 reads as 1.
        return (int) Math.min(5, Math.max(1, vaultData.m_128454_(VISUAL_COUNT_TAG)));
    }
}
