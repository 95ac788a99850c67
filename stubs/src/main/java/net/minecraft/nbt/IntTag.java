// Stand-in for the host class net.minecraft.nbt.IntTag: a plain replacement, not the original.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    // valueOf
    public static IntTag valueOf(int value) {
        // New tag each call; the game caches small values.
        return new IntTag(value);
    }

    @Override
    public Integer getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public String toString() {
        return value + "";
    }
}
