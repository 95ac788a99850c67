/*
 * Adds a call at the end of ArctanianScannerItem's m_7203_ that passes the player to
 * ScannerModeInputClient.onScannerUse when the main hand was used. The hook does not read or
 * change the returned result. With require = 0, the mixin still applies if the target method is
 * not found; the hook is then simply absent.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.effect.ScannerModeInputClient;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.galtalin.vault.item.ArctanianScannerItem", remap = false)
public abstract class ScannerModeItemMixin {
  @Inject(method = "m_7203_", at = @At("TAIL"), remap = false, require = 0)
  private void galtalin$toggleScannerMode(Level level, Player player, InteractionHand hand,
                                          CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
    // The level argument is not checked, so the call happens on every main-hand invocation of the
    // method; off-hand use does nothing here.
    if (hand == InteractionHand.MAIN_HAND) ScannerModeInputClient.onScannerUse(player);
  }
}
