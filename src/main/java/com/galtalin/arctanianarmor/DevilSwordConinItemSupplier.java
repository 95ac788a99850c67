/*
 * Supplies a new DevilSwordConinItem on every get call, with EPIC rarity; a caller needing a
 * single instance must keep the result.
 */
package com.galtalin.arctanianarmor;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class DevilSwordConinItemSupplier implements Supplier<Item> {
    @Override
    public Item get() {
        return new DevilSwordConinItem(new Item.Properties()
                .m_41487_(1)
                .m_41503_(2031)
                .m_41497_(Rarity.EPIC));
    }
}
