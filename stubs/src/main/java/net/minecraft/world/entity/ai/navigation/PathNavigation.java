// Stand-in for the host class net.minecraft.world.entity.ai.navigation.PathNavigation: a plain replacement, not the original.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;

/** A mob's path-following: only the target it walks to is kept (no path finding here). */
public class PathNavigation {
    private BlockPos target;

    /** Sets where the mob is heading. */
    public void moveTo(BlockPos target) { this.target = target; }

    public boolean isDone() { return target == null; }

    public void m_26573_() { target = null; } // stop
}
