/*
 * Lists the four staff modes, each with a display name, chat colour and cooldown in seconds, and
 * converts the cooldown at 20 ticks per second, so Anti-Grav Pulse's 30 seconds become 600 ticks.
 */
package com.galtalin.vault.staff;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public enum StaffMode {
    /**
     * StaffArmorAttunement matches three of these constants by name, so renaming them changes
     * which cooldowns it halves.
     */
    ANTI_GRAV_PULSE("Anti-Grav Pulse", ChatFormatting.AQUA, 30),
    FILAMENT("Filament", ChatFormatting.LIGHT_PURPLE, 2),
    RIFT_STEP("Rift Step", ChatFormatting.DARK_PURPLE, 12),
    TACTICAL_DISPLACEMENT("Tactical Displacement", ChatFormatting.GOLD, 9);

    private final String displayName;
    private final ChatFormatting color;
    private final int cooldownSeconds;

    StaffMode(String displayName, ChatFormatting color, int cooldownSeconds) {
        this.displayName = displayName;
        this.color = color;
        this.cooldownSeconds = cooldownSeconds;
    }

    public String displayName() {
        return displayName;
    }

    public int cooldownTicks() {
        return cooldownSeconds * 20;
    }

    public Component component() {
        return Component.m_237113_(displayName).m_130940_(color);
    }

    public static StaffMode byIndex(int index) {
        StaffMode[] values = values();
        // floorMod wraps any index into range, negatives included: -1 gives TACTICAL_DISPLACEMENT
        // and 4 gives ANTI_GRAV_PULSE.
        return values[Math.floorMod(index, values.length)];
    }
}
