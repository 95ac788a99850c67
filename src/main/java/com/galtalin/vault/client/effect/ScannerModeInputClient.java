package com.galtalin.vault.client.effect;

import com.galtalin.vault.item.ArctanianScannerItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ScannerModeInputClient {

    /**
     * True after Shift+use consumed the press for a mode switch.  The flag is cleared only
     * when the physical use key is released.
     */
    private static boolean pressConsumedByModeSwitch = false;

    private ScannerModeInputClient() {
    }

    /**
     * Toggles the scanner mode on Shift+use, at most once per press.
     */
    public static void onScannerUse(Player player) {
        if (player == null) return;

        // The latch makes a held Shift+use toggle only once. It is cleared only when the use key
        // is seen released, in allowPrimary or tick.
        if (player.m_6144_() && !pressConsumedByModeSwitch) {
            if (!isScanner(player)) return;
            toggleMode();
            pressConsumedByModeSwitch = true;
        }
    }

    /**
     * Shift+use toggles mode and blocks the use; normal use is let through.
     */
    public static boolean allowPrimaryNoArg() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc == null ? null : mc.f_91074_;
        return allowPrimary(mc, player);
    }

    public static boolean allowPrimary(Minecraft mc, LocalPlayer player) {
        if (mc == null || player == null || mc.f_91066_ == null || mc.f_91066_.f_92095_ == null) {
            return false;
        }

        // Key up ends the press, so the latch resets here as well as in tick.
        if (!mc.f_91066_.f_92095_.m_90857_()) {
            pressConsumedByModeSwitch = false;
            return false;
        }

        if (!isScanner(player)) {
            return false;
        }

        if (player.m_6144_()) {
            if (!pressConsumedByModeSwitch) {
                toggleMode();
                pressConsumedByModeSwitch = true;
            }
            return false;
        }

        // After a mode switch the rest of that press stays blocked, even if Shift is let go while
        // the key is still held.
        return !pressConsumedByModeSwitch;
    }

    public static boolean shouldSuppress(LocalPlayer player) {
        return pressConsumedByModeSwitch || (player != null && player.m_6144_());
    }

    public static void tick() {
        // Passive key-state scanning intentionally does not toggle mode.
        // This only releases the consumed press latch when the physical use key is up.
        Minecraft mc = Minecraft.m_91087_();
        // A missing client, options or key mapping counts as released.
        if (mc == null || mc.f_91066_ == null || mc.f_91066_.f_92095_ == null || !mc.f_91066_.f_92095_.m_90857_()) {
            pressConsumedByModeSwitch = false;
        }

        ScannerEntityModeBridge.tick();
    }

    private static boolean isScanner(Player player) {
        // Only the main hand is checked; a scanner in the off hand does not count.
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        return stack != null && stack.m_41720_() instanceof ArctanianScannerItem;
    }

    private static void toggleMode() {
        ScannerEntityModeBridge.toggleModeNow();
    }
}
