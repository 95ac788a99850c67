/*
 * Creates a new NonoDeathsickleItem on each get call, with EPIC rarity and 1 passed to m_41487_.
 */
package com.galtalin.arctanianarmor;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class NonoDeathsickleItemSupplier implements Supplier<Item> {
    @Override
    public Item get() {
        return new NonoDeathsickleItem(new Item.Properties()
                .m_41497_(Rarity.EPIC)
                .m_41487_(1));
    }
}
