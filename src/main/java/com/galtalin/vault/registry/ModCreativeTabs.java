/*
 * Registers the galtalin creative tab and fills it from four item deferred registers. The same
 * register call also wires up the player-specific weapons tab and installs the slot machine reward
 * config. buildContents receives every tab event: for the galtalin tab it adds the four registers'
 * entries and then AsymptoticVaultBootstrap items, and for any other tab it only forwards to
 * AsymptoticVaultBootstrap.
 */
package com.galtalin.vault.registry;

import com.galtalin.arctanianarmor.ArctanianArmorMod;
import com.galtalin.arctanianarmor.NamePatchHooks;
import com.galtalin.vault.asymptotic.AsymptoticVaultBootstrap;
import com.galtalin.vault.block.SlotMachinePlayerWeaponRewards;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final String MODID = "arctanias_vault";

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    public static final RegistryObject<CreativeModeTab> GALTALIN_TAB = CREATIVE_MODE_TABS.register("galtalin", ModCreativeTabs::createGaltalinTab);

    private ModCreativeTabs() {}

    /**
     * Meant for the mod event bus; installConfigFileNow runs immediately inside this call rather
     * than on an event.
     */
    public static void register(IEventBus modBus) {
        CREATIVE_MODE_TABS.register(modBus);
        modBus.addListener(ModCreativeTabs::buildContents);
        PlayerSpecificWeaponsTab.register(modBus);
        SlotMachinePlayerWeaponRewards.installConfigFileNow();
    }

    public static void buildContents(BuildCreativeModeTabContentsEvent event) {
        // Other tabs still let AsymptoticVaultBootstrap add items, so that call has to stay ahead
        // of the early return.
        if (event.getTabKey() != GALTALIN_TAB.getKey()) {
            AsymptoticVaultBootstrap.addCreativeItems(event);
            return;
        }

        // One identity-based set is passed to all four acceptAll calls, so whatever NamePatchHooks
        // records in it carries over from one register to the next, in this order.
        Set<ItemLike> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        acceptAll(event, seen, KubeJsItems.ITEMS.getEntries());
        acceptAll(event, seen, ModItems.ITEMS.getEntries());
        acceptAll(event, seen, com.galtalin.scrapsyrepair.registry.ModItems.ITEMS.getEntries());
        acceptAll(event, seen, ArctanianArmorMod.ITEMS.getEntries());
        AsymptoticVaultBootstrap.addCreativeItems(event);
    }

    private static void acceptAll(BuildCreativeModeTabContentsEvent event, Set<ItemLike> seen,
                                  Iterable<? extends RegistryObject<?>> entries) {
        NamePatchHooks.acceptAllFiltered(event, seen, entries);
    }

    /**
     * The icon supplier reads the coin holder only when the icon stack is built, after item
     * registration.
     */
    private static CreativeModeTab createGaltalinTab() {
        return CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("item_group.arctanias_vault.galtalin"))
                .m_257737_(() -> new ItemStack(KubeJsItems.ARCTANIUM_COIN.get()))
                .m_257652_();
    }
}
