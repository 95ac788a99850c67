package com.galtalin.vault.item;

import com.galtalin.vault.registry.ModItems;
import com.galtalin.vault.riftlantern.RiftLanternNetworking;
import com.galtalin.vault.riftlantern.RiftLanternPortalLogic;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.RegistryObject;

public final class RiftLanternRegistration {
    public static RegistryObject<Item> RIFT_LANTERN;

    private static boolean initialized = false;

    private RiftLanternRegistration() {
    }

    /**
     * Safe to call more than once. The null check keeps the item from being registered twice with
     * ModItems.ITEMS, and the initialized flag runs the networking and portal setup only on the
     * first call.
     */
    public static void register() {
        if (RIFT_LANTERN == null) {
            RIFT_LANTERN = ModItems.ITEMS.register("rift_lantern", () ->
                    new RiftLanternItem(new Item.Properties()
                            .m_41487_(1)
                            .m_41497_(Rarity.RARE)));
        }

        // This block is independent of the item check above, so the networking and portal setup
        // still run once even if RIFT_LANTERN was already set.
        if (!initialized) {
            initialized = true;
            RiftLanternNetworking.register();
            RiftLanternPortalLogic.init();
        }
    }
}
