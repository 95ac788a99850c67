// Stand-in for the host class net.minecraft.core.SectionPos: a plain replacement, not the original.
package net.minecraft.core;

public class SectionPos {
    private SectionPos() {
    }

    // blockToSectionCoord: the 16-block section (or chunk) index of a block coordinate
    public static int m_123171_(int blockCoord) {
        return blockCoord >> 4;
    }
}
