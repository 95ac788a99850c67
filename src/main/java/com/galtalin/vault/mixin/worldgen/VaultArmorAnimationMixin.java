/*
 * Calls VaultArmorAnimation.onFirstTick once per armor stand instance, at the start of the first
 * run of its m_8119_ method.
 */
package com.galtalin.vault.mixin.worldgen;

import com.galtalin.vault.worldgen.VaultArmorAnimation;

import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ArmorStand.class, remap = false)
public abstract class VaultArmorAnimationMixin {
    /**
     * Plain instance field starting false, so each newly created or reloaded stand object runs the
     * hook again.
     */
    @Unique private boolean galtalinVaultAnimationChecked;

    @Inject(method = "m_8119_", at = @At("HEAD"), remap = false)
    private void galtalinVaultStartAnimation(CallbackInfo info) {
        if (!this.galtalinVaultAnimationChecked) {
            VaultArmorAnimation.onFirstTick((ArmorStand) (Object) this);
            // Set after the call, so if onFirstTick throws the flag stays false and the call
            // repeats on the next run.
            this.galtalinVaultAnimationChecked = true;
        }
    }
}
