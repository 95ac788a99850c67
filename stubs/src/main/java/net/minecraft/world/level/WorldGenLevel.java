// Stand-in for the host class net.minecraft.world.level.WorldGenLevel: a plain replacement, not the original.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;

/** The level as world generation sees it: a server view with registries and chunks. */
public interface WorldGenLevel extends ServerLevelAccessor {
    // registryAccess
    RegistryAccess m_9598_();

    // getChunk(chunkX, chunkZ)
    ChunkAccess m_6325_(int chunkX, int chunkZ);
}
