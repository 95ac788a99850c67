// Stand-in for the host class net.minecraft.world.level.block.Rotation: a plain replacement, not the original.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

/** A turn about the vertical axis, in quarter turns. */
public enum Rotation {
    NONE(0),
    CLOCKWISE_90(1),
    CLOCKWISE_180(2),
    COUNTERCLOCKWISE_90(3);

    private final int quarterTurns;

    Rotation(int quarterTurns) {
        this.quarterTurns = quarterTurns;
    }

    // getRandom
    public static Rotation m_221990_(RandomSource random) {
        return values()[random.m_188503_(values().length)];
    }

    // rotate(direction): vertical directions are unchanged
    public Direction m_55954_(Direction direction) {
        if (direction == Direction.UP || direction == Direction.DOWN) {
            return direction;
        }
        Direction result = direction;
        for (int i = 0; i < quarterTurns; i++) {
            result = result.m_122427_();
        }
        return result;
    }
}
