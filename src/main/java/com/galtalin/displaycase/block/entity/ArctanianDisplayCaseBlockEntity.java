/*
 * Holds the single item of a display case's lower half and mirrors every change into
 * ArctanianDisplayCaseSavedData, keyed by block position, so the item can be recovered from that
 * per-level store when the entity's own field is empty. Setters copy one item, persist it, mark
 * the entity changed, send a block update and push a data packet to every player in the level.
 * Reads through getStoredItem, m_5995_, m_142339_ and onLoad first refill an empty field from the
 * saved data. Loading from NBT or packets replaces the field, then refreshes rendering when
 * f_46443_ is true.
 */
package com.galtalin.displaycase.block.entity;

import com.galtalin.displaycase.DisplayCaseMod;
import com.galtalin.displaycase.DisplayCaseSyncEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ArctanianDisplayCaseBlockEntity extends BlockEntity {
  private static final String STORED_ITEM_TAG = "StoredItem";

  /**
   * Never null; the empty stack means nothing is displayed.
   */
  private ItemStack storedItem = ItemStack.f_41583_;

  public ArctanianDisplayCaseBlockEntity(BlockPos pos, BlockState state) {
    super(DisplayCaseMod.ARCTANIAN_DISPLAY_CASE_BLOCK_ENTITY.get(), pos, state);
    DisplayCaseSyncEvents.ensureRegistered();
  }

  public ItemStack getStoredItem() {
    // A read may refill the field from saved data, so calling this can change storedItem.
    restoreFromSavedDataIfNeeded();
    return storedItem;
  }

  /**
   * Stores a one-item copy, so a stack of 5 stores 1 and the argument keeps its count; null or
   * empty clears the case. Saved data is updated before the sync is sent.
   */
  public void setStoredItem(ItemStack stack) {
    this.storedItem = copySingle(stack);
    persistToSavedData();
    setChangedAndSync();
  }

  public ItemStack removeStoredItem() {
    ItemStack removed = this.storedItem.m_41777_();
    this.storedItem = ItemStack.f_41583_;
    persistToSavedData();
    setChangedAndSync();
    return removed;
  }

  /**
   * Like removeStoredItem, but it only calls m_6596_, with no block update or packet broadcast.
   */
  public ItemStack removeStoredItemSilently() {
    ItemStack removed = this.storedItem.m_41777_();
    this.storedItem = ItemStack.f_41583_;
    persistToSavedData();
    m_6596_();
    return removed;
  }

  @Override
  public void m_142339_(Level level) {
    super.m_142339_(level);
    restoreFromSavedDataIfNeeded();
  }

  private static ItemStack copySingle(ItemStack stack) {
    // Null and empty inputs both become the empty stack; any other stack is copied with its count
    // forced to 1.
    if (stack == null || stack.m_41619_()) {
      return ItemStack.f_41583_;
    }
    ItemStack copy = stack.m_41777_();
    copy.m_41764_(1);
    return copy;
  }

  private void setChangedAndSync() {
    m_6596_();
    Level level = this.f_58857_;
    if (level != null) {
      BlockState state = level.m_8055_(this.f_58858_);
      // The block update and broadcast are sent only once the entity has a level.
      level.m_7260_(this.f_58858_, state, state, 3);
      broadcastUpdate();
    }
  }

  private void broadcastUpdate() {
    // Non-server levels skip the broadcast; on a server every player in m_6907_ gets the packet,
    // not only those near the block.
    if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
      return;
    }

    ClientboundBlockEntityDataPacket packet = getUpdatePacket();
    for (ServerPlayer player : serverLevel.m_6907_()) {
      player.f_8906_.m_9829_(packet);
    }
  }

  private void persistToSavedData() {
    // get returns null for a non-server level, so nothing is persisted on that side.
    ArctanianDisplayCaseSavedData savedData = ArctanianDisplayCaseSavedData.get(this.f_58857_);
    if (savedData != null) {
      savedData.put(this.f_58858_, this.storedItem);
    }
  }

  // falls back to the per-level saved data when no item is held locally
  private void restoreFromSavedDataIfNeeded() {
    if (!this.storedItem.m_41619_()) {
      return;
    }

    // A position absent from the saved data yields the empty stack, which leaves the field empty.
    ArctanianDisplayCaseSavedData savedData = ArctanianDisplayCaseSavedData.get(this.f_58857_);
    if (savedData != null) {
      this.storedItem = copySingle(savedData.get(this.f_58858_));
    }
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    // The item is written under StoredItem even when it is the empty stack.
    tag.m_128365_(STORED_ITEM_TAG, this.storedItem.m_41739_(new CompoundTag()));
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    // A tag with no StoredItem entry clears the field and then falls back to the saved data.
    if (tag.m_128441_(STORED_ITEM_TAG)) {
      this.storedItem = copySingle(ItemStack.m_41712_(tag.m_128469_(STORED_ITEM_TAG)));
    } else {
      this.storedItem = ItemStack.f_41583_;
      restoreFromSavedDataIfNeeded();
    }
    refreshClientVisual();
  }

  @Override
  public CompoundTag m_5995_() {
    // Refilling before the tag is written lets a receiver get the saved item even when the field
    // was empty.
    restoreFromSavedDataIfNeeded();
    CompoundTag tag = super.m_5995_();
    m_183515_(tag);
    return tag;
  }

  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  @Override
  public Packet<ClientGamePacketListener> m_58483_() {
    return getUpdatePacket();
  }

  @Override
  public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
    CompoundTag tag = packet.m_131708_();
    // A packet without a tag clears the item and redraws instead of keeping the old one.
    if (tag != null) {
      m_142466_(tag);
    } else {
      this.storedItem = ItemStack.f_41583_;
      refreshClientVisual();
    }
  }

  @Override
  public void handleUpdateTag(CompoundTag tag) {
    m_142466_(tag);
  }

  @Override
  public void onLoad() {
    restoreFromSavedDataIfNeeded();
    refreshClientVisual();
  }

  private void refreshClientVisual() {
    Level level = this.f_58857_;
    // Only acts when f_46443_ is true: it requests new model data, then sends a same-state block
    // update so the block is redrawn.
    if (level != null && level.f_46443_) {
      requestModelDataUpdate();
      BlockState state = level.m_8055_(this.f_58858_);
      level.m_7260_(this.f_58858_, state, state, 3);
    }
  }
}
