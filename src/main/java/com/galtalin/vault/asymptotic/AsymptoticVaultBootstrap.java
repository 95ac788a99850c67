/*
 * Declares the mod's three deferred registers and four registry entries, each built by a supplier
 * class that existingSupplier loads by name. The mod passes its event bus to register, which
 * attaches the registers and hooks the vault's right-click and break handlers onto the Forge bus.
 * addCreativeItems adds the vault item to one creative tab.
 */
package com.galtalin.vault.asymptotic;

import com.galtalin.vault.registry.ModCreativeTabs;

import java.lang.reflect.Constructor;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AsymptoticVaultBootstrap
{
    public static final String MODID = "arctanias_vault";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);

    /**
     * The block, the item and the block entity type all use the id asymptotic_vault, but they sit
     * in separate registries, so the ids do not clash.
     */
    public static final RegistryObject<Block> ASYMPTOTIC_VAULT = BLOCKS.register("asymptotic_vault",
            existingSupplier("com.galtalin.vault.asymptotic.AsymptoticVaultBootstrap$1"));

    public static final RegistryObject<Block> ASYMPTOTIC_VAULT_PART = BLOCKS.register("asymptotic_vault_part",
            existingSupplier("com.galtalin.vault.asymptotic.AsymptoticVaultBootstrap$2"));

    public static final RegistryObject<Item> ASYMPTOTIC_VAULT_ITEM = ITEMS.register("asymptotic_vault",
            existingSupplier("com.galtalin.vault.asymptotic.AsymptoticVaultBootstrap$3"));

    public static final RegistryObject<BlockEntityType<AsymptoticVaultBlockEntity>> ASYMPTOTIC_VAULT_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("asymptotic_vault",
                    existingSupplier("com.galtalin.vault.asymptotic.AsymptoticVaultBootstrap$5"));

    private AsymptoticVaultBootstrap()
    {
    }

    public static void register(IEventBus bus)
    {
        // Until the registers are attached to the bus, the suppliers are not run and every
        // RegistryObject here stays empty.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        // HIGHEST priority lets these handlers cancel vault interactions before listeners with
        // lower priority receive the events.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, AsymptoticVaultInteractionEvents::onRightClickBlock);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, AsymptoticVaultInteractionEvents::onBreakBlock);
    }

    public static void addCreativeItems(BuildCreativeModeTabContentsEvent event)
    {
        // Tab keys are compared with ==, so this matches only when both sides hold the same key
        // instance.
        if (event.getTabKey() == ModCreativeTabs.GALTALIN_TAB.getKey())
        {
            event.accept(ASYMPTOTIC_VAULT_ITEM);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Supplier<T> existingSupplier(String className)
    {
        try
        {
            // The supplier classes have package-private no-argument constructors, and
            // setAccessible lifts the access check before newInstance.
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (Supplier<T>) constructor.newInstance();
        }
        catch (ReflectiveOperationException exception)
        {
            // This runs from static field initializers, so a failure here surfaces when the class
            // is first loaded.
            throw new IllegalStateException("Unable to load asymptotic vault supplier " + className, exception);
        }
    }
}
