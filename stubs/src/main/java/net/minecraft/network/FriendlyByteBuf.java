// Stand-in for the host class net.minecraft.network.FriendlyByteBuf: a plain replacement, not the original.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * A growable byte buffer with separate read and write positions, big-endian like the network
 * buffers: what a message's encoder writes, its decoder reads back in the same order. Reading past
 * the written bytes throws IndexOutOfBoundsException.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    /** An empty buffer to write into. */
    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    /** The bytes written so far (from the start, whatever has been read). */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, writerIndex);
    }

    private void ensureWritable(int n) {
        if (writerIndex + n > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
        }
    }

    private void checkReadable(int n) {
        if (readerIndex + n > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    // ---- plain values (big-endian) ----

    public FriendlyByteBuf writeByte(int value) {
        ensureWritable(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        checkReadable(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        ensureWritable(4);
        for (int shift = 24; shift >= 0; shift -= 8) data[writerIndex++] = (byte) (value >>> shift);
        return this;
    }

    public int readInt() {
        checkReadable(4);
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | data[readerIndex++] & 0xFF;
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        ensureWritable(8);
        for (int shift = 56; shift >= 0; shift -= 8) data[writerIndex++] = (byte) (value >>> shift);
        return this;
    }

    public long readLong() {
        checkReadable(8);
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | data[readerIndex++] & 0xFF;
        return value;
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToRawIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToRawLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /** Fills the whole array from the buffer. */
    public FriendlyByteBuf readBytes(byte[] target) {
        checkReadable(target.length);
        System.arraycopy(data, readerIndex, target, 0, target.length);
        readerIndex += target.length;
        return this;
    }

    // ---- Minecraft encodings ----

    // writeVarInt: 7 bits a byte, high bit set while more bytes follow
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    // readVarInt
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    // writeUtf: VarInt byte length, then UTF-8 bytes
    public FriendlyByteBuf m_130070_(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_STRING_LENGTH * 3) {
            throw new RuntimeException("String too big (was " + bytes.length + " bytes encoded, max " + MAX_STRING_LENGTH * 3 + ")");
        }
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    // readUtf(maxLength): fails when the text is longer than maxLength characters
    public String m_130136_(int maxLength) {
        int byteLength = m_130242_();
        if (byteLength > maxLength * 3) {
            throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        }
        if (byteLength < 0) throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[byteLength];
        readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new RuntimeException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    // writeEnum: the ordinal as a VarInt
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    // readEnum
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** Writes the packed long of the position. */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.m_121878_());
    }

    // readBlockPos
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    // writeResourceLocation
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    // readResourceLocation
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(MAX_STRING_LENGTH));
    }

    /** Binary NBT, or a single end byte for null. */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        if (tag == null) return writeByte(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            NbtIo.write(tag, new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writeBytes(bytes.toByteArray());
    }

    /** Null when an end byte was written. */
    public CompoundTag readNbt() {
        ByteArrayInputStream in = new ByteArrayInputStream(data, readerIndex, writerIndex - readerIndex);
        int before = in.available();
        try {
            CompoundTag tag = NbtIo.read(new DataInputStream(in));
            readerIndex += before - in.available();
            return tag;
        } catch (IOException e) {
            throw new IndexOutOfBoundsException("Bad NBT in buffer: " + e.getMessage());
        }
    }
}
