// Stand-in for the host class net.minecraft.world.item.Tier: a plain replacement, not the original.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Material tier of a tool or weapon. */
public interface Tier {
    // getUses (durability)
    int m_6609_();

    // getAttackDamageBonus
    float m_6631_();

    // getLevel (mining level)
    int m_6604_();

    /** Forge: the block tag of blocks that need at least this tier to drop; none by default. */
    default TagKey<Block> getTag() {
        return null;
    }
}
