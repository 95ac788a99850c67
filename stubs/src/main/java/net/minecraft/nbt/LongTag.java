// Stand-in for the host class net.minecraft.nbt.LongTag: a plain replacement, not the original.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    // valueOf
    public static LongTag valueOf(long value) {
        // New tag each call; the game caches small values.
        return new LongTag(value);
    }

    @Override
    public Long getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
