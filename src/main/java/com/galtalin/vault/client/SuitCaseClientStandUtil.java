/*
 * Classifies armor stands on the client. isSuitCaseStand accepts a stand that carries a suit case
 * marker, or one that wears any armor piece within a small box around an ArctanianSuitCaseBlock.
 * isHulkArmorStand accepts a stand with any armor slot holding an item whose registry id has the
 * HULK_NAMESPACE namespace and a path starting with "hulk_".
 */
package com.galtalin.vault.client;

import com.galtalin.vault.block.ArctanianSuitCaseBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class SuitCaseClientStandUtil {

    private static final String SUIT_CASE_TAG = "galtalin_suit_case";
    private static final String SUIT_CASE_TAG_X = "galtalinSuitCaseX";
    private static final String HULK_NAMESPACE = "legends_superheroes";

    private SuitCaseClientStandUtil() {
    }

    public static boolean isSuitCaseStand(Entity entity) {
        if (!(entity instanceof ArmorStand stand)) {
            return false;
        }
        // The two markers are checked first because they need no block lookups; only unmarked
        // stands fall back to the armor and proximity test.
        if (stand.getPersistentData().m_128441_(SUIT_CASE_TAG_X)
                || stand.m_19880_().contains(SUIT_CASE_TAG)) {
            return true;
        }
        return hasAnyArmor(stand) && isNearSuitCaseBlock(stand);
    }

    public static boolean isHulkArmorStand(Entity entity) {
        if (!(entity instanceof ArmorStand stand)) {
            return false;
        }
        return isHulkArmor(stand.m_6844_(EquipmentSlot.HEAD))
                || isHulkArmor(stand.m_6844_(EquipmentSlot.CHEST))
                || isHulkArmor(stand.m_6844_(EquipmentSlot.LEGS))
                || isHulkArmor(stand.m_6844_(EquipmentSlot.FEET));
    }

    public static boolean isHulkArmor(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        // An item with no registry key gives null and is rejected.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null
                && HULK_NAMESPACE.equals(key.m_135827_())
                && key.m_135815_().startsWith("hulk_");
    }

    private static boolean hasAnyArmor(ArmorStand stand) {
        return !stand.m_6844_(EquipmentSlot.HEAD).m_41619_()
                || !stand.m_6844_(EquipmentSlot.CHEST).m_41619_()
                || !stand.m_6844_(EquipmentSlot.LEGS).m_41619_()
                || !stand.m_6844_(EquipmentSlot.FEET).m_41619_();
    }

    private static boolean isNearSuitCaseBlock(ArmorStand stand) {
        Level level = stand.m_9236_();
        if (level == null) {
            return false;
        }

        // Scans 5 by 6 by 5 = 150 positions around the stand's block, reaching one block further
        // above than below, and stops at the first suit case block found.
        BlockPos base = stand.m_20183_();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 3; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockState state = level.m_8055_(new BlockPos(base.m_123341_() + dx, base.m_123342_() + dy,
                            base.m_123343_() + dz));
                    if (state != null && state.m_60734_() instanceof ArctanianSuitCaseBlock) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
