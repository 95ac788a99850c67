/*
 * Supplies a new NixyStrikerItem on each get, configured with m_41487_(1), m_41503_(2031) and epic
 * rarity.
 */
package com.galtalin.arctanianarmor;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class NixyStrikerItemSupplier implements Supplier<Item> {
    @Override
    public Item get() {
        return new NixyStrikerItem(new Item.Properties()
                .m_41487_(1)
                .m_41503_(2031)
                .m_41497_(Rarity.EPIC));
    }
}
