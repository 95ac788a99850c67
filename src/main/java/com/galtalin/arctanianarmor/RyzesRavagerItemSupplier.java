/*
 * Builds a new RyzesRavagerItem on each get() call, passing 1 and 2031 to two property setters and
 * epic rarity.
 */
package com.galtalin.arctanianarmor;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class RyzesRavagerItemSupplier implements Supplier<Item> {

    @Override
    public Item get() {
        return new RyzesRavagerItem(new Item.Properties()
                .m_41487_(1)
                .m_41503_(2031)
                .m_41497_(Rarity.EPIC));
    }
}
