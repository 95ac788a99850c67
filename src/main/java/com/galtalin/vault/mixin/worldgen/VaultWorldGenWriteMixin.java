/*
 * Blocks writes by a world generation region at positions that VaultWorldgenProtection.blocks
 * marks as protected. Setting a block, destroying a block and adding a fresh entity each run the
 * check first and return false without running the original method when it matches.
 */
package com.galtalin.vault.mixin.worldgen;

import com.galtalin.vault.worldgen.VaultWorldgenProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WorldGenRegion.class, remap = false)
public abstract class VaultWorldGenWriteMixin {
    @Inject(method = "m_6933_", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$protectBlocks(BlockPos pos, BlockState state, int flags, int depth,
                                        CallbackInfoReturnable<Boolean> callback) {
        if (VaultWorldgenProtection.blocks(pos)) {
            // false is returned in place of the original result, so the block write is skipped.
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "m_7740_", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$protectDestruction(BlockPos pos, boolean drop, Entity source, int depth,
                                             CallbackInfoReturnable<Boolean> callback) {
        if (VaultWorldgenProtection.blocks(pos)) {
            // Destruction is skipped the same way, so no drops occur and the block stays.
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "m_7967_", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$protectEntityPlacement(Entity entity, CallbackInfoReturnable<Boolean> callback) {
        // An entity is judged by its block position, so one standing inside a protected position
        // is never added.
        if (VaultWorldgenProtection.blocks(entity.m_20183_())) {
            callback.setReturnValue(false);
        }
    }
}
