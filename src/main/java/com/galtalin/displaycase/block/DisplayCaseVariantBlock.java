/*
 * Display case variant whose upper half comes from the topBlock registry entry passed at
 * construction, not the fixed ARCTANIAN_DISPLAY_CASE_TOP block; everything else is inherited from
 * ArctanianDisplayCaseBlock.
 */
package com.galtalin.displaycase.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.RegistryObject;

public class DisplayCaseVariantBlock extends ArctanianDisplayCaseBlock {
  /**
   * Also passed to the parent as topPart; a separate copy is kept because the parent's field is
   * private.
   */
  private final boolean topVariant;
  private final RegistryObject<Block> topBlock;
  private final RegistryObject<Item> dropItem;

  public DisplayCaseVariantBlock(BlockBehaviour.Properties properties, boolean topVariant, RegistryObject<Block> topBlock, RegistryObject<Item> dropItem) {
    super(properties, topVariant);
    this.topVariant = topVariant;
    this.topBlock = topBlock;
    this.dropItem = dropItem;
  }

  @Override
  public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity entity, ItemStack stack) {
    // Replaces the parent's placement hook; when topBlock is null, nothing is placed above the
    // lower half.
    if (!level.f_46443_ && !topVariant && topBlock != null) {
      level.m_7731_(above(pos), set(set(set(topBlock.get().m_49966_(), FACING, state.m_61143_(FACING)), OPEN, state.m_61143_(OPEN)), POWERED, state.m_61143_(POWERED)), 3);
    }
  }

  /**
   * Private copies of the parent's private helpers; this above uses m_7494_ instead of building a
   * new BlockPos.
   */
  private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, T value) {
    return state.m_61124_(property, value);
  }

  private static BlockPos above(BlockPos pos) {
    return pos.m_7494_();
  }
}
