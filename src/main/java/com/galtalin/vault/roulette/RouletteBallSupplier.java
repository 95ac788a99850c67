/*
 * Supplies a new plain Item with default properties on every call, never a shared one.
 */
package com.galtalin.vault.roulette;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class RouletteBallSupplier implements Supplier<Item> {
    @Override
    public Item get() {
        return new Item(new Item.Properties());
    }
}
