/*
 * Block entity for the suitcase block. On the client it requests a model data refresh and re-sends
 * a block update whenever it loads or receives synced data, so the block re-renders. It holds no
 * fields of its own, and its sync packet is built from this entity through
 * ClientboundBlockEntityDataPacket.
 */
package com.galtalin.vault.block.entity;

import com.galtalin.vault.registry.SuitCaseBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ArctanianSuitCaseBlockEntity extends BlockEntity {
	public ArctanianSuitCaseBlockEntity(BlockPos pos, BlockState state) {
		super(SuitCaseBlockEntities.ARCTANIAN_SUIT_CASE_BLOCK_ENTITY.get(), pos, state);
	}

	@Override
	public net.minecraft.nbt.CompoundTag m_5995_() {
		return super.m_5995_();
	}

	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	@Override
	public Packet<ClientGamePacketListener> m_58483_() {
		return getUpdatePacket();
	}

	@Override
	public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet) {
		// The packet's contents are not applied here; only the visual refresh runs.
		refreshClientVisual();
	}

	@Override
	public void handleUpdateTag(CompoundTag tag) {
		// The incoming tag is applied through m_142466_ first, so the refresh sees the new state.
		m_142466_(tag);
		refreshClientVisual();
	}

	@Override
	public void onLoad() {
		refreshClientVisual();
	}

	// Client side only: refresh model data and re-send the block update so it re-renders.
	private void refreshClientVisual() {
		Level level = this.f_58857_;
		if (level == null || !level.f_46443_) {
			return;
		}

		requestModelDataUpdate();
		BlockState state = level.m_8055_(this.f_58858_);
		// The same state is passed as both old and new, with flag 3, so the block update fires
		// without changing the block.
		level.m_7260_(this.f_58858_, state, state, 3);
	}
}
