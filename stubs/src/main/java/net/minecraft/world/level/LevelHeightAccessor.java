// Stand-in for the host class net.minecraft.world.level.LevelHeightAccessor: a plain replacement, not the original.
package net.minecraft.world.level;

/** The vertical extent of a level or chunk: the lowest block y and the number of block rows. */
public interface LevelHeightAccessor {
    // getHeight
    default int m_141928_() {
        return 384;
    }

    // getMinBuildHeight
    default int m_141937_() {
        return -64;
    }

    // getMaxBuildHeight: one above the highest block row
    default int m_151558_() {
        return m_141937_() + m_141928_();
    }
}
