/*
 * Two Entity methods are overridden at their head, but only for the client's own player and only
 * while ClientRiftState is active. The m_20171_ check is forced to return false, and the m_20153_
 * call is cancelled. Both hooks use one shared helper. Every other entity, and the local player
 * outside the rift state, runs the original code.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.staff.ClientRiftState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class RiftStepSprintParticleMixin {

    @Inject(method = "m_20171_", at = @At("HEAD"), cancellable = true)
    private void galtalin$disableRiftStepSprintParticleCheck(CallbackInfoReturnable<Boolean> cir) {
        if (this.galtalin$isLocalPlayerRifting()) {
            // Forcing false skips the original body and makes the check report false for the local
            // player.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "m_20153_", at = @At("HEAD"), cancellable = true)
    private void galtalin$cancelRiftStepSprintParticleSpawn(CallbackInfo ci) {
        if (this.galtalin$isLocalPlayerRifting()) {
            ci.cancel();
        }
    }

    private boolean galtalin$isLocalPlayerRifting() {
        Minecraft minecraft = Minecraft.m_91087_();
        // The cast to Object allows a reference comparison between the mixin instance and the
        // player. A null player short-circuits to false before that comparison.
        return ClientRiftState.isActive() && minecraft.f_91074_ != null && (Object)this == minecraft.f_91074_;
    }
}
