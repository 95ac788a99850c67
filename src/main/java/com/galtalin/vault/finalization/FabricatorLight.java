/*
 * Adds a boolean lit property to fabricator block states and sets it from the block entity. A
 * state is lit only when the fabricator is powered and the block at pos.m_7495_() is
 * minecraft:redstone_block.
 */
package com.galtalin.vault.finalization;

import com.galtalin.vault.fabricator.FabricatorBlock;
import com.galtalin.vault.fabricator.FabricatorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class FabricatorLight {
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    public static BlockBehaviour.Properties properties(BlockBehaviour.Properties properties) {
        // States with LIT true yield 4, and all others yield 0.
        return properties.m_60953_(state -> state.m_61143_(LIT) ? 4 : 0);
    }

    public static void addState(StateDefinition.Builder<?, ?> builder) {
        builder.m_61104_(LIT);
    }

    public static void update(FabricatorBlockEntity fabricator) {
        Level level = fabricator.m_58904_();
        // No state is written when there is no level or when f_46443_ is set.
        if (level == null || level.f_46443_) return;
        BlockPos pos = fabricator.m_58899_();
        boolean lit = fabricator.isPowered() && new ResourceLocation("minecraft", "redstone_block")
                .equals(BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos.m_7495_()).m_60734_()));
        // Covers pos and pos.m_6630_(1). Positions that do not hold a FabricatorBlock are skipped,
        // and a state is written only when its value differs, which avoids redundant updates.
        for (int y = 0; y < 2; y++) {
            BlockPos upper = pos.m_6630_(y); BlockState state = level.m_8055_(upper);
            if (state.m_60734_() instanceof FabricatorBlock && state.m_61143_(LIT) != lit) {
                level.m_7731_(upper, state.m_61124_(LIT, lit), 3);
            }
        }
    }
}
