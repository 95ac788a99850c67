/*
 * Sets up the mod's item registry and registers seven items by id, each with a supplier that
 * builds the item only when registration runs. The RegistryObject fields are handles that resolve
 * only after ITEMS has been attached to a mod event bus and the item registry event has fired.
 * Reading them earlier fails.
 */
package com.galtalin.vault.registry;

import com.galtalin.vault.item.ArctanianHammerItem;
import com.galtalin.vault.item.ArctanianItemFaqBookSupplier;
import com.galtalin.vault.item.ArctanianStaffItem;
import com.galtalin.vault.item.DropPickItem;
import com.galtalin.vault.item.HennisBladeItem;
import com.galtalin.vault.item.ScoobsRiptideItem;
import com.galtalin.vault.item.VoloIronVerdictItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    /**
     * Every item below is registered through this one register, so each id becomes the
     * ModCreativeTabs.MODID namespace joined to the given name.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, ModCreativeTabs.MODID);

    /**
     * A method reference is used here instead of an inline lambda, so the item's construction
     * stays in createDropPick and is still deferred until registration.
     */
    public static RegistryObject<Item> DROP_PICK = ITEMS.register("asymptotic_pocket_pickaxe", ModItems::createDropPick);


    /**
     * Each lambda builds a fresh Properties chain per call. Nothing is constructed when the class
     * loads, only when the register invokes the supplier.
     */
    public static final RegistryObject<Item> ARCTANIAN_STAFF =
            ITEMS.register("arctanian_staff", () -> new ArctanianStaffItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41503_(1561)
                    .m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> ARCTANIAN_HAMMER =
            ITEMS.register("arctanian_hammer", () -> new ArctanianHammerItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> SCOOBS_RIPTIDE =
            ITEMS.register("scoobs_riptide", () -> new ScoobsRiptideItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41503_(1561)
                    .m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> HENNIS_BLADE =
            ITEMS.register("hennis_blade", () -> new HennisBladeItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41503_(1561)
                    .m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> VOLOS_IRON_VERDICT =
            ITEMS.register("volos_iron_verdict", () -> new VoloIronVerdictItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41503_(2031)
                    .m_41497_(Rarity.EPIC)));

    /**
     * Unlike the other entries, the supplier object itself is created when the class initialises.
     * Only its supplying call is deferred to registration.
     */
    public static final RegistryObject<Item> ARCTANIAN_ITEM_FAQ_BOOK =
            ITEMS.register("arctanian_item_faq_book", new ArctanianItemFaqBookSupplier());

    /**
     * This class only holds static registry handles, so it cannot be instantiated.
     */
    private ModItems() {}

    /**
     * Passes Tiers.NETHERITE, 1 and -2.8F straight to DropPickItem, then uses the same Properties
     * calls as the other entries.
     */
    private static Item createDropPick() {
        return new DropPickItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties()
                .m_41503_(2031)
                .m_41497_(Rarity.EPIC));
    }
}
