// Stand-in for the host class net.minecraft.world.InteractionHand: a plain replacement, not the original.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
