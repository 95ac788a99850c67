// Stand-in for the host class net.minecraft.util.Brightness: a plain replacement, not the original.
package net.minecraft.util;

/** A fixed light level (block light and sky light, 0..15 each). */
public record Brightness(int block, int sky) {
    public Brightness {
        if (block < 0 || block > 15 || sky < 0 || sky > 15) {
            throw new IllegalArgumentException("Light levels must be 0..15: " + block + ", " + sky);
        }
    }
}
