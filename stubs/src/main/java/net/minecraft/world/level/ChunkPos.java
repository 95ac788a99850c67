// Stand-in for the host class net.minecraft.world.level.ChunkPos: a plain replacement, not the original.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The position of a 16x16 chunk column. */
public class ChunkPos {
    // x
    public final int f_45578_;
    // z
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // asLong(x, z)
    public static long m_45589_(int x, int z) {
        return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
    }

    // toLong
    public long m_45588_() {
        return m_45589_(f_45578_, f_45579_);
    }

    // getMinBlockX
    public int m_45604_() {
        return f_45578_ << 4;
    }

    // getMinBlockZ
    public int m_45605_() {
        return f_45579_ << 4;
    }

    // getMiddleBlockX
    public int m_151390_() {
        return (f_45578_ << 4) + 8;
    }

    // getMiddleBlockZ
    public int m_151393_() {
        return (f_45579_ << 4) + 8;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos other && other.f_45578_ == f_45578_ && other.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_45588_());
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
