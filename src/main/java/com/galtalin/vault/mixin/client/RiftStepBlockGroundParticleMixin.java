/*
 * Stops the client from creating particles of type f_123794_ close to the local player while
 * ClientRiftState is active. The handler runs at the head of a ParticleEngine method that takes
 * particle options, a position and a velocity and returns a Particle. When the helper matches, the
 * handler returns null, so the method body never runs. A particle matches only if the rift state
 * is active and a local player exists. It must also lie within a small box around that player, and
 * the player must pass m_20142_ or be moving fast enough horizontally.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.staff.ClientRiftState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ParticleEngine.class)
public abstract class RiftStepBlockGroundParticleMixin {

    @Inject(method = "m_107347_", at = @At("HEAD"), cancellable = true)
    private void galtalin$cancelRiftStepRunningBlockGroundParticles(ParticleOptions particleOptions, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, CallbackInfoReturnable<Particle> cir) {
        if (this.galtalin$isRiftStepRunningGroundParticle(particleOptions, x, y, z)) {
            // A null return skips the whole original method, so no particle is created and the
            // caller receives null.
            cir.setReturnValue(null);
        }
    }

    private boolean galtalin$isRiftStepRunningGroundParticle(ParticleOptions particleOptions, double x, double y, double z) {
        // The type check comes first because it needs no client or player lookup; any other
        // particle type returns false right away.
        if (!ClientRiftState.isActive() || particleOptions.m_6012_() != ParticleTypes.f_123794_) {
            return false;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null) {
            return false;
        }

        double dx = x - player.m_20185_();
        double dz = z - player.m_20189_();
        double horizontalDistanceSqr = dx * dx + dz * dz;
        // The distance is compared as a square to avoid a square root: dx = 1.0 and dz = 1.0 give
        // 2.0, which is under the 2.25 limit, so the particle passes this step.
        if (horizontalDistanceSqr > 1.5 * 1.5) {
            return false;
        }

        double dy = y - player.m_20186_();
        // Accepts particles from 0.35 below to 0.25 above the player's height; for example dy =
        // -0.3 passes and dy = -0.4 returns false.
        if (dy < -0.35 || dy > 0.25) {
            return false;
        }

        // Only the first and third velocity components count, so vertical motion is ignored; a
        // velocity of (0.1, 0, 0.1) gives 0.02, which exceeds 0.018.
        double horizontalSpeedSqr = player.m_20184_().f_82479_ * player.m_20184_().f_82479_ + player.m_20184_().f_82481_ * player.m_20184_().f_82481_;
        return player.m_20142_() || horizontalSpeedSqr > 0.018;
    }
}
