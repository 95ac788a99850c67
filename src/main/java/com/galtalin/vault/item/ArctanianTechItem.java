/*
 * An item whose only addition is registering ArctanianTechModelProperties for itself during client
 * initialisation.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.client.ArctanianTechModelProperties;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ArctanianTechItem extends Item {
    public ArctanianTechItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        ArctanianTechModelProperties.register(this);
    }
}
