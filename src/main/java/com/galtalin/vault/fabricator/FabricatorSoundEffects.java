/*
 * Plays fabricator sounds on changes in building state, and returns early when the level flag
 * f_46443_ is set. The start sound plays when building begins while powered. The completion sound
 * plays when building ends while powered with output pending.
 */
package com.galtalin.vault.fabricator;

import com.galtalin.vault.registry.KubeJsSounds;

import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public final class FabricatorSoundEffects {
    /**
     * Building state seen on the previous tick, so each sound fires once per transition.
     */
    private static final WeakHashMap<FabricatorBlockEntity, Boolean> WAS_BUILDING = new WeakHashMap<>();

    private FabricatorSoundEffects() {}

    public static void tick(Level level, BlockPos pos, FabricatorBlockEntity blockEntity) {
        if (level.f_46443_) return;

        boolean building = blockEntity.isBuilding();
        boolean wasBuilding = WAS_BUILDING.getOrDefault(blockEntity, Boolean.FALSE);
        if (building && !wasBuilding && blockEntity.isPowered()) {
            level.m_5594_(null, pos, (SoundEvent) KubeJsSounds.FABRICATOR_BUILD.get(), SoundSource.BLOCKS, 0.38F, 1.0F);
        }
        if (wasBuilding && !building && blockEntity.isPowered() && blockEntity.hasPendingOutput()) {
            level.m_5594_(null, pos, (SoundEvent) KubeJsSounds.FABRICATOR_COMPLETE.get(), SoundSource.BLOCKS, 0.50F, 1.0F);
        }
        WAS_BUILDING.put(blockEntity, building);
    }
}
