/*
 * Creates a new OgdueSnowstormItem on every get() call, with builder values 1 and 1561 and
 * Rarity.EPIC.
 */
package com.galtalin.arctanianarmor;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class OgdueSnowstormItemSupplier implements Supplier<Item> {
    @Override
    public Item get() {
        return new OgdueSnowstormItem(new Item.Properties()
                .m_41487_(1)
                .m_41503_(1561)
                .m_41497_(Rarity.EPIC));
    }
}
