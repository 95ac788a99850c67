// Stand-in for the host class net.minecraft.world.level.ItemLike: a plain replacement, not the original.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    // asItem
    Item m_5456_();
}
