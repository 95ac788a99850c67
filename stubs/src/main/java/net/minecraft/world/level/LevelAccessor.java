// Stand-in for the host class net.minecraft.world.level.LevelAccessor: a plain replacement, not the original.
package net.minecraft.world.level;

/** A level as block events and world generation see it (Level and generation regions implement it). */
public interface LevelAccessor extends BlockGetter {
    // isClientSide
    boolean m_5776_();
}
