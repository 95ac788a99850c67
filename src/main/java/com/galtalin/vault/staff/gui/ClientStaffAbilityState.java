/*
 * Holds per-mode client state in arrays indexed by StaffMode ordinal: cooldowns received from the
 * server and a short flash counter. tick must be called once per client tick to count both down
 * between server syncs.
 */
package com.galtalin.vault.staff.gui;

import com.galtalin.vault.staff.ClientRiftState;
import com.galtalin.vault.staff.StaffMode;

public final class ClientStaffAbilityState {
    private static final int[] cooldownTicks = new int[StaffMode.values().length];
    private static final int[] activeFlashTicks = new int[StaffMode.values().length];

    private ClientStaffAbilityState() {
    }

    public static void acceptCooldowns(int[] values) {
        for (int i = 0; i < cooldownTicks.length; i++) {
            // Negative incoming values are clamped to 0. Modes beyond the incoming array's length
            // are reset to 0, and extra incoming entries are ignored.
            cooldownTicks[i] = i < values.length ? Math.max(0, values[i]) : 0;
        }
    }

    public static void tick() {
        for (int i = 0; i < cooldownTicks.length; i++) {
            if (cooldownTicks[i] > 0) {
                cooldownTicks[i]--;
            }
            if (activeFlashTicks[i] > 0) {
                activeFlashTicks[i]--;
            }
        }
    }

    public static void flash(StaffMode mode) {
        // The flash lasts 8 calls to tick.
        activeFlashTicks[mode.ordinal()] = 8;
    }

    public static int cooldownTicks(StaffMode mode) {
        return cooldownTicks[mode.ordinal()];
    }

    public static boolean isActive(StaffMode mode) {
        // RIFT_STEP also counts as active while ClientRiftState reports active, even after its
        // flash has run out.
        return activeFlashTicks[mode.ordinal()] > 0 || (mode == StaffMode.RIFT_STEP && ClientRiftState.isActive());
    }
}
