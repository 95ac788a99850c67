/*
 * Registers the single block entity type used by the suit case blocks. When the deferred register
 * fires, its supplier collects the blocks passed to the builder. For every variant in
 * ArctanianSuitCaseData.VARIANTS it looks up the BOTTOM and BOTTOM_OPEN block names in
 * KubeJsBlocks.SUIT_CASE_BLOCKS and resolves each holder. Because it calls get() on those holders,
 * the blocks must already be registered, which holds since Forge fires block registration before
 * block entity types.
 */
package com.galtalin.vault.registry;

import com.galtalin.vault.block.ArctanianSuitCaseData;
import com.galtalin.vault.block.entity.ArctanianSuitCaseBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SuitCaseBlockEntities {
   public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "arctanias_vault");
   public static final RegistryObject<BlockEntityType<ArctanianSuitCaseBlockEntity>> ARCTANIAN_SUIT_CASE_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("arctanian_suit_case_block_entity", () -> {
      return BlockEntityType.Builder.m_155273_(ArctanianSuitCaseBlockEntity::new, getAnchorBlocks()).m_58966_(null);
   });

   private SuitCaseBlockEntities() {
   }

   public static void register(IEventBus eventBus) {
      BLOCK_ENTITY_TYPES.register(eventBus);
   }

   private static void addAnchor(List<Block> out, ArctanianSuitCaseData.Variant variant, ArctanianSuitCaseData.Part part) {
      String id = ArctanianSuitCaseData.blockName(variant, part);
      Object holder = KubeJsBlocks.SUIT_CASE_BLOCKS.get(id);
      // A null or non-RegistryObject entry is skipped silently, so a variant may add zero, one or
      // two blocks to the list.
      if (holder instanceof RegistryObject) {
         out.add((Block)((RegistryObject)holder).get());
      }
   }

   private static Block[] getAnchorBlocks() {
      List<Block> blocks = new ArrayList<>();

      for(ArctanianSuitCaseData.Variant variant : ArctanianSuitCaseData.VARIANTS) {
         addAnchor(blocks, variant, ArctanianSuitCaseData.BOTTOM);
         addAnchor(blocks, variant, ArctanianSuitCaseData.BOTTOM_OPEN);
      }

      return blocks.toArray(new Block[0]);
   }
}
