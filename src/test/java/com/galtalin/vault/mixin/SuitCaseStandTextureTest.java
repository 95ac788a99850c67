/*
 * Builds armor stands in the host's overworld and checks when
 * SuitCaseClientStandUtil.isSuitCaseStand accepts them: by tag alone, or by a worn item with a
 * suit-case block within reach. The case is set at the outer corner of that reach, then moved past
 * it.
 */
package com.galtalin.vault.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.client.SuitCaseClientStandUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * SuitCaseClientStandUtil.isSuitCaseStand, what ArmorStandRendererSuitCaseMixin (empty stand texture) and
 * HulkSuitCaseArmorLayerMixin ask of a stand: tagged stands always count, other stands only when they wear
 * something within reach of a suit-case block (two blocks around, three up).
 */
class SuitCaseStandTextureTest {
    /**
     * Makes a stand at the given coordinates in the level and returns it; the test removes its
     * stands itself when done.
     */
    private static ArmorStand stand(ServerLevel level, double x, double y, double z) {
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        stand.m_6034_(x, y, z);
        level.m_7967_(stand);
        return stand;
    }

    @Test
    void standsCountWhenTaggedOrWearingSomethingNearACase() {
        ServerLevel level = Host.overworld();
        ArmorStand tagged = stand(level, 300.5D, 64.0D, 300.5D);
        // The tag alone is enough: this stand wears nothing and stands about twenty blocks from
        // the case placed below.
        tagged.m_20049_("galtalin_suit_case");
        assertTrue(SuitCaseClientStandUtil.isSuitCaseStand(tagged));

        ArmorStand worn = stand(level, 320.5D, 64.0D, 320.5D);
        // Offset from the worn stand's block (320, 64, 320): x +2, y +3, z -2, the farthest corner
        // the reach allows.
        BlockPos caseAt = new BlockPos(322, 67, 318);
        level.m_7731_(caseAt, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("arctanias_vault", "arctanian_suit_case")).m_49966_(), 3);
        // A bare stand does not count, even with a case right beside it.
        assertFalse(SuitCaseClientStandUtil.isSuitCaseStand(worn));
        worn.m_8061_(EquipmentSlot.HEAD, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "scrap"))));
        assertTrue(SuitCaseClientStandUtil.isSuitCaseStand(worn));

        level.m_7731_(caseAt, Blocks.f_50016_.m_49966_(), 3);
        // With the case cleared and set one position higher it is four up, past the three-block
        // reach, so the worn stand no longer counts.
        level.m_7731_(caseAt.m_7494_(), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("arctanias_vault", "arctanian_suit_case")).m_49966_(), 3);
        assertFalse(SuitCaseClientStandUtil.isSuitCaseStand(worn));
        // Both stands are removed so they don't stay in the host's level after this test.
        tagged.m_146870_();
        worn.m_146870_();
    }
}
