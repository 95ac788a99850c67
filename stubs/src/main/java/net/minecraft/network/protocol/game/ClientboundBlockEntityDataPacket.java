// Stand-in for the host class net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket: a plain replacement, not the original.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The server's update of one block entity for the client: its position and its update tag. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    /** Reads a packet written by write(). */
    public ClientboundBlockEntityDataPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130135_(), buffer.readNbt());
    }

    // create: from the block entity's update tag
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        CompoundTag tag = blockEntity.m_5995_();
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), tag == null || tag.m_128456_() ? null : tag);
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        buffer.writeNbt(tag);
    }

    public BlockPos getPos() {
        return pos;
    }

    // getTag: null when the update tag was empty
    public CompoundTag m_131708_() {
        return tag;
    }
}
