/*
 * Within ChunkStatus.m_279978_, the call to the chunk generator's m_213609_ is redirected to
 * VaultWorldgenProtection.decorate with the same generator, level, chunk and structure manager.
 * The generator's own method runs only if decorate calls it, and require = 1 makes the mixin fail
 * to apply when that call cannot be found.
 */
package com.galtalin.vault.mixin.worldgen;

import com.galtalin.vault.worldgen.VaultWorldgenProtection;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ChunkStatus.class, remap = false)
public abstract class VaultDecorationScopeMixin {
    @Redirect(
            method = "m_279978_",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/chunk/ChunkGenerator;m_213609_(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/world/level/StructureManager;)V"),
            remap = false, require = 1)
    private static void galtalin$guardDecoration(ChunkGenerator generator, WorldGenLevel level,
                                                 ChunkAccess chunk, StructureManager structures) {
        VaultWorldgenProtection.decorate(generator, level, chunk, structures);
    }
}
