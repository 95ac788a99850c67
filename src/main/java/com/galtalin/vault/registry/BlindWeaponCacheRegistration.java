/*
 * Registers blind_weapon_cache directly in the item RegisterEvent, keeps the created instance, and
 * adds it to the player-specific weapons tab. The class annotation subscribes both static handlers
 * on the mod bus, so nothing has to call them.
 */
package com.galtalin.vault.registry;

import com.galtalin.vault.item.BlindWeaponCacheItem;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BlindWeaponCacheRegistration {
    public static final ResourceLocation ID =
            new ResourceLocation("arctanias_vault", "blind_weapon_cache");

    /**
     * Stays null until the item registry's RegisterEvent runs; getItem uses it only as a fallback.
     */
    private static Item item;

    private BlindWeaponCacheRegistration() {}

    @SubscribeEvent
    public static void registerItem(RegisterEvent event) {
        // The callback runs only for the event whose registry key is ITEMS, so the cache item is
        // constructed inside that registration window.
        event.register(ForgeRegistries.Keys.ITEMS, helper -> {
            BlindWeaponCacheItem cache = new BlindWeaponCacheItem(new Item.Properties()
                    .m_41487_(6)
                    .m_41497_(Rarity.RARE));
            item = cache;
            helper.register(ID, cache);
        });
    }

    @SubscribeEvent
    public static void addToPlayerSpecificWeaponsTab(BuildCreativeModeTabContentsEvent event) {
        ResourceKey<CreativeModeTab> tabKey = PlayerSpecificWeaponsTab.PLAYER_SPECIFIC_WEAPONS_TAB.getKey();
        if (event.getTabKey() != tabKey) {
            return;
        }

        // A supplier is passed so the item is fetched when the tab reads the entry; the cast
        // selects the Supplier overload of accept.
        event.accept((Supplier<ItemLike>) BlindWeaponCacheRegistration::getItemLike);
    }

    /**
     * Prefers the live registry entry for ID and falls back to the instance stored during
     * registration.
     */
    public static Item getItem() {
        Item registered = ForgeRegistries.ITEMS.getValue(ID);
        return registered != null ? registered : item;
    }

    private static ItemLike getItemLike() {
        return getItem();
    }
}
