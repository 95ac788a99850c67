// Stand-in for the host class net.minecraft.world.level.ServerLevelAccessor: a plain replacement, not the original.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;

/** A server-side view of a level (the level itself, or a world-generation region of it). */
public interface ServerLevelAccessor extends LevelAccessor {
    // getLevel: the server level behind this view
    ServerLevel m_6018_();

    // getCurrentDifficultyAt
    DifficultyInstance m_6436_(BlockPos pos);

    // addFreshEntity
    boolean m_7967_(Entity entity);

    // addFreshEntityWithPassengers
    default void m_47205_(Entity entity) {
        m_7967_(entity);
    }
}
