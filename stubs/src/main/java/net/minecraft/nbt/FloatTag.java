// Stand-in for the host class net.minecraft.nbt.FloatTag: a plain replacement, not the original.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    // valueOf
    public static FloatTag valueOf(float value) {
        // New tag each call; the game shares one zero instance.
        return new FloatTag(value);
    }

    @Override
    public Float getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
