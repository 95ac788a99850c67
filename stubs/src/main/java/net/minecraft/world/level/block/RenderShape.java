// Stand-in for the host class net.minecraft.world.level.block.RenderShape: a plain replacement, not the original.
package net.minecraft.world.level.block;

/** How a block is drawn: not at all, by a block-entity renderer only, or by its model. */
public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
