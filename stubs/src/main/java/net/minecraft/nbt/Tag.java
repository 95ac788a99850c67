// Stand-in for the host class net.minecraft.nbt.Tag: a plain replacement, not the original.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** One NBT value. Type ids as in the game (1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array); 99 means "any number". */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    // copy (deep)
    Tag m_6426_();

    // write the payload in the binary NBT form (used by NbtIo and FriendlyByteBuf)
    void write(DataOutput out) throws IOException;

    /** Reads the payload of a tag of the given type id. */
    static Tag read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (type) {
            case TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case TAG_INT: return IntTag.valueOf(in.readInt());
            case TAG_LONG: return LongTag.valueOf(in.readLong());
            case TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case TAG_STRING: return StringTag.valueOf(in.readUTF());
            case TAG_INT_ARRAY: {
                int n = in.readInt();
                int[] values = new int[n];
                for (int i = 0; i < n; i++) values[i] = in.readInt();
                return new IntArrayTag(values);
            }
            case TAG_LIST: return ListTag.readPayload(in, depth);
            case TAG_COMPOUND: return CompoundTag.readPayload(in, depth);
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
