// Stand-in for the host class net.minecraft.world.level.block.Mirror: a plain replacement, not the original.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A reflection of a structure: none, left-right (across the Z axis) or front-back (across X). */
public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    // getRotation(direction): the turn that mirrors a facing
    public Rotation m_54846_(Direction direction) {
        boolean alongZ = direction == Direction.NORTH || direction == Direction.SOUTH;
        boolean alongX = direction == Direction.EAST || direction == Direction.WEST;
        if (this == LEFT_RIGHT && alongZ) {
            return Rotation.CLOCKWISE_180;
        }
        if (this == FRONT_BACK && alongX) {
            return Rotation.CLOCKWISE_180;
        }
        return Rotation.NONE;
    }
}
