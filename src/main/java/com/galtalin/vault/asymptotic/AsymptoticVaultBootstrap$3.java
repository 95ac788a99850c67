/*
 * Supplies the asymptotic_vault block item, which wraps ASYMPTOTIC_VAULT, so that block must exist
 * when get runs.
 */
package com.galtalin.vault.asymptotic;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

class AsymptoticVaultBootstrap$3 implements Supplier<Item> { AsymptoticVaultBootstrap$3() {}
    @Override
    public Item get()
    {
        return new BlockItem(AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT.get(), new Item.Properties());
    }
}
