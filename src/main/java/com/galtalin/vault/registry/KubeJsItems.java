/*
 * Declares the mod's main item deferred register: plain items, custom item classes, block items
 * for the slot machine and each suitcase variant, and an item built by ArctanianTechSupplier.
 * Block items reach their blocks through KubeJsBlocks holders inside suppliers, so those lookups
 * wait until item registration. Static fields and the static block initialize top to bottom. ITEMS
 * must therefore come before every register call, and the suitcase loop runs before ARCTANIAN_TECH
 * is registered.
 */
package com.galtalin.vault.registry;

import com.galtalin.vault.block.ArctanianSuitCaseData;
import com.galtalin.vault.item.ArctanianPactAcceptorItem;
import com.galtalin.vault.item.ArctanianPactProviderItem;
import com.galtalin.vault.item.ArctanianScannerItem;
import com.galtalin.vault.item.ArctanianTechSupplier;
import com.galtalin.vault.item.DeadmanSwitchItem;
import com.galtalin.vault.item.PrimeRubberBandItem;
import com.galtalin.vault.item.TheWitnessItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class KubeJsItems {
    private KubeJsItems() {
    }

    /**
     * ModCreativeTabs iterates this register's entries first when filling the galtalin tab.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "arctanias_vault");

    public static final RegistryObject<Item> ARCTANIUM_INGOT = ITEMS.register(
            "arctanium_ingot",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE))
    );

    /**
     * The registry path is arctanian_coin. ModCreativeTabs uses this holder for the tab icon, and
     * WorldGuardMaterialCompat reads this field on its fallback path.
     */
    public static final RegistryObject<Item> ARCTANIUM_COIN = ITEMS.register(
            "arctanian_coin",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE))
    );

    public static final RegistryObject<Item> WAD_OF_CASH = ITEMS.register(
            "wad_of_cash",
            () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.RARE))
    );

    /**
     * The block holder's get() runs only when this supplier runs during item registration, after
     * blocks are registered.
     */
    public static final RegistryObject<Item> ARCTANIUM_SLOT_MACHINE = ITEMS.register(
            "arctanium_slot_machine",
            () -> new BlockItem(
                    KubeJsBlocks.ARCTANIUM_SLOT_MACHINE.get(),
                    new Item.Properties().m_41497_(Rarity.RARE)
            )
    );

    public static final RegistryObject<Item> ARCTANIAN_SCANNER = ITEMS.register(
            "arctanian_scanner",
            () -> new ArctanianScannerItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41486_()
                    .m_41497_(Rarity.RARE))
    );

    public static final RegistryObject<Item> RUBBER_BAND = ITEMS.register(
            "rubber_band",
            () -> new PrimeRubberBandItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.RARE))
    );

    public static final RegistryObject<Item> DEADMAN_SWITCH = ITEMS.register(
            "deadman_switch",
            () -> new DeadmanSwitchItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.RARE))
    );

    public static final RegistryObject<Item> BLACKLIST_TAG = ITEMS.register(
            "blacklist_tag",
            () -> new Item(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.RARE))
    );

    public static final RegistryObject<Item> ARCTANIAN_PACT_PROVIDER = ITEMS.register(
            "arctanian_pact_provider",
            () -> new ArctanianPactProviderItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41486_()
                    .m_41497_(Rarity.RARE))
    );

    public static final RegistryObject<Item> ARCTANIAN_PACT_ACCEPTOR = ITEMS.register(
            "arctanian_pact_acceptor",
            () -> new ArctanianPactAcceptorItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41486_()
                    .m_41497_(Rarity.RARE))
    );

    public static final RegistryObject<Item> JACK_DANIELS = null;

    public static final RegistryObject<Item> CRUMPLED_BAR_RECEIPT = null;

    public static final RegistryObject<Item> THE_WITNESS = ITEMS.register(
            "the_witness",
            () -> new TheWitnessItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.RARE))
    );

    /**
     * Keyed by each variant's base name, in VARIANTS order.
     */
    public static final Map<String, RegistryObject<Item>> SUIT_CASE_ITEMS = new LinkedHashMap<>();

    static {
        for (ArctanianSuitCaseData.Variant variant : ArctanianSuitCaseData.VARIANTS) {
            String baseName = variant.baseName();
            // Each supplier looks up its block in SUIT_CASE_BLOCKS by exactly baseName. If no
            // block was registered under that name, get(baseName) returns null and the supplier
            // throws a NullPointerException at registration.
            SUIT_CASE_ITEMS.put(baseName, ITEMS.register(
                    baseName,
                    () -> new BlockItem(
                            (Block) KubeJsBlocks.SUIT_CASE_BLOCKS.get(baseName).get(),
                            new Item.Properties()
                    )
            ));
        }
    }

    /**
     * new ArctanianTechSupplier() is evaluated when the class initializes, but the item it
     * supplies is created only at registration.
     */
    public static final RegistryObject<Item> ARCTANIAN_TECH = ITEMS.register("arctanian_tech", new ArctanianTechSupplier());
}
