// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntity: a plain replacement, not the original.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Data kept at one block position (contents, progress...). The level holds it by position, gives it
 * its level, and runs its ticker. Save and load go through saveAdditional / load; Forge's client
 * sync hooks (onDataPacket, handleUpdateTag, onLoad) are here as well.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    // level
    protected Level f_58857_;
    // worldPosition
    protected final BlockPos f_58858_;
    private boolean removed;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    // getLevel
    public Level m_58904_() {
        return f_58857_;
    }

    // setLevel
    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    // getBlockPos
    public BlockPos m_58899_() {
        return f_58858_;
    }

    // getBlockState
    public BlockState m_58900_() {
        return blockState;
    }

    /** The level sets this when the state at the position changes. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    // getType
    public BlockEntityType<?> m_58903_() {
        return type;
    }

    // setChanged: marks the data as needing a save (nothing to mark here: data is saved when asked)
    public void m_6596_() {
    }

    // load
    public void m_142466_(CompoundTag tag) {
    }

    // saveAdditional
    protected void m_183515_(CompoundTag tag) {
    }

    // getUpdateTag: what a client gets when the chunk is sent
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    // getUpdatePacket: what a client gets on a block update, or null
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Marks it removed from its level; its ticker stops. */
    public void setRemoved() {
        this.removed = true;
    }

    /** Forge: called once the block entity is in a loaded level. */
    public void onLoad() {
    }

    /** Forge: the client side receives the update packet. */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
    }

    /** Forge: the client side receives the update tag with a chunk. */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    /** Forge: asks the renderer to rebuild model data; no models are built here. */
    public void requestModelDataUpdate() {
    }

    /** Forge: the box the renderer culls by; one block by default. */
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(),
                f_58858_.m_123341_() + 1.0D, f_58858_.m_123342_() + 1.0D, f_58858_.m_123343_() + 1.0D);
    }
}
