// Stand-in for the host class net.minecraft.nbt.ByteTag: a plain replacement, not the original.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    // valueOf
    public static ByteTag valueOf(byte value) {
        // New tag each call; the game caches every byte value.
        return new ByteTag(value);
    }

    @Override
    public Byte getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
