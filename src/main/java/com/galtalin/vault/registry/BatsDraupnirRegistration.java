/*
 * Registers the single bats_draupnir item through its own deferred item register and lists it in
 * the player-specific weapons creative tab. register must receive the mod event bus: it attaches
 * the register so the item supplier runs, and it adds buildContents as a listener for tab-building
 * events.
 */
package com.galtalin.vault.registry;

import com.galtalin.arctanianarmor.NamePatchHooks;
import com.galtalin.vault.item.BatsDraupnirItem;

import java.util.Collections;
import java.util.IdentityHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BatsDraupnirRegistration {
    public static final String MODID = "arctanias_vault";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<Item> BATS_DRAUPNIR =
            ITEMS.register("bats_draupnir", BatsDraupnirRegistration::createBatsDraupnir);

    private BatsDraupnirRegistration() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(BatsDraupnirRegistration::buildContents);
    }

    /**
     * Runs when the deferred register fires during item registration, so the BatsDraupnirItem is
     * built then rather than when the class loads.
     */
    private static Item createBatsDraupnir() {
        return new BatsDraupnirItem(new Item.Properties()
                .m_41487_(1)
                .m_41503_(1561)
                .m_41497_(Rarity.EPIC));
    }

    private static void buildContents(BuildCreativeModeTabContentsEvent event) {
        // Tab-building events arrive once per tab; for any other tab key this returns without
        // adding anything.
        if (event.getTabKey() != PlayerSpecificWeaponsTab.PLAYER_SPECIFIC_WEAPONS_TAB.getKey()) {
            return;
        }
        // A fresh identity set is used here, so this call does not share its seen set with the one
        // in ModCreativeTabs.buildContents.
        NamePatchHooks.acceptAllFiltered(event, Collections.newSetFromMap(new IdentityHashMap<>()), ITEMS.getEntries());
    }
}
