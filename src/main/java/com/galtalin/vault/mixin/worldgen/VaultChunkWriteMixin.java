/*
 * Before a proto chunk or level chunk runs its own m_6978_ block write, asks
 * VaultWorldgenProtection whether the position is protected. If so, the write is cancelled
 * entirely and the caller receives null instead of the method's own result.
 */
package com.galtalin.vault.mixin.worldgen;

import com.galtalin.vault.worldgen.VaultWorldgenProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = {ProtoChunk.class, LevelChunk.class}, remap = false)
public abstract class VaultChunkWriteMixin {
    @Inject(method = "m_6978_", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$protectDirectWrite(BlockPos pos, BlockState state, boolean move,
                                             CallbackInfoReturnable<BlockState> callback) {
        // When blocks is false the original method runs as normal.
        if (VaultWorldgenProtection.blocks(pos)) {
            callback.setReturnValue(null);
        }
    }
}
