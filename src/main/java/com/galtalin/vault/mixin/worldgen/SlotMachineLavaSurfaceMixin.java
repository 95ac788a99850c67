/*
 * Stops the jigsaw structure built from one start pool from generating unless sampled columns near
 * the chunk have a fixed block pattern at set heights. Before the target's own code runs, each
 * column is read from the chunk generator and must show block f_49991_ at y 31 and f_50016_ at y
 * 32 and 33. One failing column, or any throwable while sampling, sets the result to empty.
 */
package com.galtalin.vault.mixin.worldgen;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = JigsawStructure.class, remap = false)
public abstract class SlotMachineLavaSurfaceMixin {
    private static final ResourceLocation GALTALIN_SLOT_POOL = new ResourceLocation("arctanias_vault",
            "slot_machine_ruin/start_pool");
    /**
     * Each entry is added once to the x value and once to the z value; with the entries as given
     * every pass tests the origin column itself.
     */
    private static final int[] AXIS_SAMPLES = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Holder of the start pool, compared by id against GALTALIN_SLOT_POOL.
     */
    @Shadow(remap = false) @Final private Holder<StructureTemplatePool> f_227605_;

    /**
     * Applies only to the jigsaw structure whose start pool is GALTALIN_SLOT_POOL; others are
     * untouched. If any sampled column fails the surface test, the result is set to empty, so no
     * structure is placed from this chunk.
     */
    @Inject(method = "m_214086_", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$requireOpenLavaSurface(Structure.GenerationContext context,
            CallbackInfoReturnable<Optional<Structure.GenerationStub>> callback) {
        if (!this.f_227605_.m_203373_(GALTALIN_SLOT_POOL)) {
            return;
        }

        try {
            ChunkGenerator generator = context.f_226622_();
            RandomState randomState = context.f_226624_();
            ChunkPos pos = context.f_226628_();
            LevelHeightAccessor levelHeight = context.f_226629_();
            // Base x and z for all samples, taken from the chunk position given in the context.
            int origin = pos.m_151390_();
            int originZ = pos.m_151393_();
            for (int offset : AXIS_SAMPLES) {
                // Both axis checks must pass for every offset; the first failure empties the
                // result and stops sampling.
                if (!galtalin$isOpenNetherLavaSurface(generator, randomState, levelHeight, origin + offset, originZ)
                        || !galtalin$isOpenNetherLavaSurface(generator, randomState, levelHeight, origin, originZ + offset)) {
                    callback.setReturnValue(Optional.empty());
                    return;
                }
            }
            // Four more columns three blocks out on each axis; for an origin of 16, 32 they are
            // 19, 32 then 13, 32 then 16, 35 then 16, 29.
            if (!galtalin$isOpenNetherLavaSurface(generator, randomState, levelHeight, origin + 3,
                    originZ) || !galtalin$isOpenNetherLavaSurface(generator, randomState, levelHeight,
                            origin - 3, originZ) || !galtalin$isOpenNetherLavaSurface(generator, randomState,
                                    levelHeight, origin, originZ + 3)
                    || !galtalin$isOpenNetherLavaSurface(generator, randomState, levelHeight, origin,
                            originZ - 3)) {
                callback.setReturnValue(Optional.empty());
            }
        } catch (Throwable ignored) {
            // Any failure while sampling suppresses the structure instead of letting the error
            // escape generation.
            callback.setReturnValue(Optional.empty());
        }
    }

    private static boolean galtalin$isOpenNetherLavaSurface(ChunkGenerator generator, RandomState randomState,
                                                            LevelHeightAccessor levelHeight, int x, int z) {
        // Heights 31 to 33 are absolute, not relative to the level's minimum height, and the &&
        // stops at the first mismatch.
        NoiseColumn column = generator.m_214184_(x, z, levelHeight, randomState);
        return column.m_183556_(31).m_60713_(Blocks.f_49991_)
                && column.m_183556_(32).m_60713_(Blocks.f_50016_)
                && column.m_183556_(33).m_60713_(Blocks.f_50016_);
    }
}
