/*
 * Per-dimension store of display case items, mapping each block position, packed to a long with
 * m_121878_, to the NBT of a one-item stack. get(Level) fetches or creates the instance under
 * DATA_NAME through the server level's data storage. load and m_7176_ convert the map to and from
 * a list of Pos and Stack entries, and put calls m_77762_ after each change. Entries whose stack
 * reads back empty are dropped both when loading and when saving.
 */
package com.galtalin.displaycase.block.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ArctanianDisplayCaseSavedData extends SavedData {
  private static final String DATA_NAME = "arctanian_display_case_items";
  private static final String ITEMS_TAG = "Items";
  private static final String POS_TAG = "Pos";
  private static final String STACK_TAG = "Stack";

  /**
   * Values are kept as NBT, and get reads a new ItemStack from the tag on each call.
   */
  private final Map<Long, CompoundTag> items = new HashMap<>();

  public static ArctanianDisplayCaseSavedData get(Level level) {
    // Only server levels have this storage; any other level gets null, which callers check before
    // use.
    if (!(level instanceof ServerLevel serverLevel)) {
      return null;
    }

    DimensionDataStorage storage = serverLevel.m_8895_();
    return storage.m_164861_(
      ArctanianDisplayCaseSavedData::load,
      ArctanianDisplayCaseSavedData::new,
      DATA_NAME
    );
  }

  public static ArctanianDisplayCaseSavedData load(CompoundTag tag) {
    ArctanianDisplayCaseSavedData data = new ArctanianDisplayCaseSavedData();
    // 10 = compound tag type
    ListTag list = tag.m_128437_(ITEMS_TAG, 10);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag entry = list.m_128728_(i);
      CompoundTag stackTag = entry.m_128469_(STACK_TAG);
      // Entries whose stack reads back empty are skipped, so a later get at that position returns
      // the empty stack.
      if (!ItemStack.m_41712_(stackTag).m_41619_()) {
        data.items.put(entry.m_128454_(POS_TAG), stackTag.m_6426_());
      }
    }
    return data;
  }

  @Override
  public CompoundTag m_7176_(CompoundTag tag) {
    ListTag list = new ListTag();
    for (Map.Entry<Long, CompoundTag> entry : items.entrySet()) {
      // Empty stacks are left out of the saved list, matching the filter in load.
      if (ItemStack.m_41712_(entry.getValue()).m_41619_()) {
        continue;
      }
      CompoundTag itemTag = new CompoundTag();
      itemTag.m_128356_(POS_TAG, entry.getKey());
      itemTag.m_128365_(STACK_TAG, entry.getValue().m_6426_());
      list.add(itemTag);
    }
    tag.m_128365_(ITEMS_TAG, list);
    return tag;
  }

  public ItemStack get(BlockPos pos) {
    // An unknown position returns the empty stack rather than null.
    CompoundTag tag = items.get(pos.m_121878_());
    if (tag == null) {
      return ItemStack.f_41583_;
    }
    return ItemStack.m_41712_(tag.m_6426_());
  }

  public List<BlockPos> positionsInChunk(ChunkPos pos) {
    List<BlockPos> positions = new ArrayList<>();
    // Scans every entry and keeps those whose x and z, passed through SectionPos.m_123171_, equal
    // the chunk's f_45578_ and f_45579_; cost grows with the total number of stored cases.
    for (Long packedPos : items.keySet()) {
      BlockPos blockPos = BlockPos.m_122022_(packedPos);
      if (SectionPos.m_123171_(blockPos.m_123341_()) == pos.f_45578_
        && SectionPos.m_123171_(blockPos.m_123343_()) == pos.f_45579_) {
        positions.add(blockPos);
      }
    }
    return positions;
  }

  public void put(BlockPos pos, ItemStack stack) {
    // Null or empty removes the entry instead of storing an empty tag; otherwise the count is
    // forced to 1, so a stack of 3 is stored as 1.
    if (stack == null || stack.m_41619_()) {
      items.remove(pos.m_121878_());
    } else {
      ItemStack copy = stack.m_41777_();
      copy.m_41764_(1);
      items.put(pos.m_121878_(), copy.m_41739_(new CompoundTag()));
    }
    // m_77762_ runs on every call, even when removing a position that had no entry.
    m_77762_();
  }
}
