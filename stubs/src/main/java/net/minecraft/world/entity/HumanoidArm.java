// Stand-in for the host class net.minecraft.world.entity.HumanoidArm: a plain replacement, not the original.
package net.minecraft.world.entity;

/** A body's left or right arm. */
public enum HumanoidArm {
    LEFT,
    RIGHT;

    public HumanoidArm m_20828_() { return this == LEFT ? RIGHT : LEFT; } // getOpposite
}
