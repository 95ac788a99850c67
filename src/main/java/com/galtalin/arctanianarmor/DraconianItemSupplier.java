/*
 * Creates a fresh DraconianItem on each call, with m_41487_(1), m_41503_(2031) and EPIC rarity set
 * on its properties.
 */
package com.galtalin.arctanianarmor;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class DraconianItemSupplier implements Supplier<Item> {
    @Override
    public Item get() {
        return new DraconianItem(
            new Item.Properties()
                .m_41487_(1)
                .m_41503_(2031)
                .m_41497_(Rarity.EPIC)
        );
    }
}
