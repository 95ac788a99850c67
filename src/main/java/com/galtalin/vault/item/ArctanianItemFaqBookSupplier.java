/*
 * Supplies a new FAQ book item on each get, built with m_41487_(1) and RARE rarity.
 */
package com.galtalin.vault.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class ArctanianItemFaqBookSupplier implements Supplier<Item> {
    @Override
    public Item get() {
        return new ArctanianItemFaqBookItem(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE));
    }
}
