/*
 * Adds one creative mode tab under the arctanias_vault namespace and fills it with ten weapon
 * items. register must be called with the mod event bus. It attaches the deferred register, which
 * later calls createTab to build the tab, and it adds buildContents as a listener. The contents
 * event is posted for every tab, so buildContents compares the tab key and adds its items only to
 * this tab.
 */
package com.galtalin.vault.registry;

import com.galtalin.arctanianarmor.ArctanianBattleaxeRegistration;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class PlayerSpecificWeaponsTab {
   public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "arctanias_vault");
   public static final RegistryObject<CreativeModeTab> PLAYER_SPECIFIC_WEAPONS_TAB = CREATIVE_MODE_TABS.register("player_specific_weapons", PlayerSpecificWeaponsTab::createTab);

   private PlayerSpecificWeaponsTab() {
   }

   public static void register(IEventBus eventBus) {
      CREATIVE_MODE_TABS.register(eventBus);
      eventBus.addListener(PlayerSpecificWeaponsTab::buildContents);
   }

   private static CreativeModeTab createTab() {
      // The builder gets a component made from the
      // item_group.arctanias_vault.player_specific_weapons key and a supplier that looks up
      // ARCTANIUM_COIN only when it is called, so the item is not resolved while the tab itself is
      // being created.
      return CreativeModeTab.builder().m_257941_(Component.m_237115_("item_group.arctanias_vault.player_specific_weapons")).m_257737_(() -> {
         return new ItemStack((ItemLike)KubeJsItems.ARCTANIUM_COIN.get());
      }).m_257652_();
   }

   public static void buildContents(BuildCreativeModeTabContentsEvent event) {
      if (event.getTabKey() == PLAYER_SPECIFIC_WEAPONS_TAB.getKey()) {
         // The entries are handed to the event in this order: three come from ModItems and seven
         // from ArctanianBattleaxeRegistration.
         event.accept(ModItems.SCOOBS_RIPTIDE);
         event.accept(ModItems.HENNIS_BLADE);
         event.accept(ModItems.VOLOS_IRON_VERDICT);
         event.accept(ArctanianBattleaxeRegistration.OGDUE_SNOWSTORM);
         event.accept(ArctanianBattleaxeRegistration.NIXY_STRIKER);
         event.accept(ArctanianBattleaxeRegistration.DEVIL_SWORD_CONIN);
         event.accept(ArctanianBattleaxeRegistration.RYZES_RAVAGER);
         event.accept(ArctanianBattleaxeRegistration.DRACONIAN);
         event.accept(ArctanianBattleaxeRegistration.OBSIDIAN_RIPSTICK);
         event.accept(ArctanianBattleaxeRegistration.NONO_DEATHSICKLE);
      }
   }
}
