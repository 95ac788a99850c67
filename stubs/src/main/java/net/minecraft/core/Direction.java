// Stand-in for the host class net.minecraft.core.Direction: a plain replacement, not the original.
package net.minecraft.core;

import java.util.Locale;

/** The six faces. Declaration order is the 3D data value (down, up, north, south, west, east). */
public enum Direction {
    DOWN(-1, 0, -1, 0),
    UP(-1, 0, 1, 0),
    NORTH(2, 0, 0, -1),
    SOUTH(0, 0, 0, 1),
    WEST(1, -1, 0, 0),
    EAST(3, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data2d;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int data2d, int stepX, int stepY, int stepZ) {
        this.data2d = data2d;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    // get3DDataValue
    public int m_122411_() {
        return ordinal();
    }

    // get2DDataValue (south 0, west 1, north 2, east 3; -1 for up/down)
    public int m_122416_() {
        return data2d;
    }

    // from3DDataValue
    public static Direction m_122376_(int value) {
        return values()[Math.abs(value % 6)];
    }

    // from2DDataValue
    public static Direction m_122407_(int value) {
        return BY_2D[Math.abs(value % 4)];
    }

    // byName: null when unknown
    public static Direction m_122402_(String name) {
        if (name == null) return null;
        for (Direction d : values()) {
            if (d.m_122433_().equals(name)) return d;
        }
        return null;
    }

    // getName
    public String m_122433_() {
        return name().toLowerCase(Locale.ROOT);
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    // getOpposite
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    // getClockWise (seen from above): north, east, south, west
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    // getCounterClockWise
    public Direction m_122428_() {
        return m_122427_().m_122424_();
    }

    // toYRot: south 0, west 90, north 180, east 270
    public float m_122435_() {
        return (float) ((data2d & 3) * 90);
    }

    @Override
    public String toString() {
        return m_122433_();
    }
}
