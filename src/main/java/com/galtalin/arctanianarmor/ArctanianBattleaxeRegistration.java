/*
 * Declares nine items on ArctanianArmorMod.ITEMS, each under its own registry path, and puts three
 * of them into the combat creative tab. The battleaxe is built by a lambda; each of the others
 * comes from its own supplier class.
 */
package com.galtalin.arctanianarmor;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.RegistryObject;

public final class ArctanianBattleaxeRegistration {
    /**
     * A RegistryObject gives its item through get() only once the registry is filled;
     * ArctanianBattleaxeModelProperties reads this one during client setup.
     */
    public static final RegistryObject<Item> ARCTANIAN_BATTLEAXE = ArctanianArmorMod.ITEMS.register(
            "arctanian_battleaxe",
            () -> new ArctanianBattleaxeItem(new Item.Properties())
    );

    public static final RegistryObject<Item> OGDUE_SNOWSTORM = ArctanianArmorMod.ITEMS.register(
            "ogdues_snowstorm",
            new OgdueSnowstormItemSupplier()
    );

    public static final RegistryObject<Item> NIXY_STRIKER = ArctanianArmorMod.ITEMS.register(
            "nixy_striker",
            new NixyStrikerItemSupplier()
    );

    public static final RegistryObject<Item> DEVIL_SWORD_CONIN = ArctanianArmorMod.ITEMS.register(
            "devil_sword_conin",
            new DevilSwordConinItemSupplier()
    );

    public static final RegistryObject<Item> NONO_DEATHSICKLE = ArctanianArmorMod.ITEMS.register(
            "nono_deathsickle",
            new NonoDeathsickleItemSupplier()
    );

    public static final RegistryObject<Item> NONO_DEATHSICKLE_AFTERIMAGE = ArctanianArmorMod.ITEMS.register(
            "nono_deathsickle_afterimage",
            new NonoDeathsickleAfterimageItemSupplier()
    );

    public static final RegistryObject<Item> OBSIDIAN_RIPSTICK = ArctanianArmorMod.ITEMS.register(
            "obsidian_ripstick",
            new ObsidianRipstickItemSupplier()
    );

    public static final RegistryObject<Item> RYZES_RAVAGER = ArctanianArmorMod.ITEMS.register(
            "ryzes_ravager",
            new RyzesRavagerItemSupplier()
    );


    public static final RegistryObject<Item> DRACONIAN = ArctanianArmorMod.ITEMS.register(
            "draconian",
            new DraconianItemSupplier()
    );

    private ArctanianBattleaxeRegistration() {}

    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Any tab key whose string form contains minecraft:combat matches. Only the battleaxe,
        // Ryze's Ravager and Draconian are added; the other six registered items are not placed in
        // any tab here.
        if (String.valueOf(event.getTabKey()).contains("minecraft:combat")) {
            event.accept((ItemLike) ARCTANIAN_BATTLEAXE.get());
            event.accept((ItemLike) RYZES_RAVAGER.get());
            event.accept((ItemLike) DRACONIAN.get());
        }
    }
}
