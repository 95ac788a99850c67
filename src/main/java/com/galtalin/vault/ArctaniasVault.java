/*
 * Mod entry point for the arctanias_vault id. The constructor registers the common config,
 * attaches this mod's deferred registers and the scrapsyrepair registers to the mod event bus, and
 * calls other bootstrap hooks. Attaching a register only queues its entries, and Forge creates
 * them later when its registry events fire. The nested ClientModEvents class handles client-only
 * mod-bus events: binding menu screens and an input listener at client setup, adding extra models,
 * and attaching particle providers.
 */
package com.galtalin.vault;

import com.galtalin.arctanianarmor.ArctanianArmorMod;
import com.galtalin.displaycase.DisplayCaseSyncEvents;
import com.galtalin.scrapsyrepair.registry.ModBlockEntities;
import com.galtalin.scrapsyrepair.registry.ModBlocks;
import com.galtalin.vault.asymptotic.AsymptoticVaultBootstrap;
import com.galtalin.vault.client.ArctanianStaffRenderer;
import com.galtalin.vault.client.DropPickClientOpenEvents;
import com.galtalin.vault.client.primeworkbench.PrimeWorkbenchScreen;
import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.config.ArctaniasVaultConfigFileSanitizer;
import com.galtalin.vault.fabricator.FabricatorBootstrap;
import com.galtalin.vault.item.RiftLanternRegistration;
import com.galtalin.vault.menu.AsymptoticVaultMenu;
import com.galtalin.vault.menu.AsymptoticVaultScreen;
import com.galtalin.vault.menu.DropPickMenu;
import com.galtalin.vault.menu.DropPickScreen;
import com.galtalin.vault.network.ModNetworking;
import com.galtalin.vault.ore.ArctaniumOreBootstrap;
import com.galtalin.vault.particle.DisplacementParticle;
import com.galtalin.vault.particle.FilamentParticle;
import com.galtalin.vault.particle.GravityRingParticle;
import com.galtalin.vault.particle.RiftParticle;
import com.galtalin.vault.particle.ToxinFogParticle;
import com.galtalin.vault.primeworkbench.PrimeWorkbenchBootstrap;
import com.galtalin.vault.primeworkbench.PrimeWorkbenchMenu;
import com.galtalin.vault.registry.BatsDraupnirRegistration;
import com.galtalin.vault.registry.KubeJsBlocks;
import com.galtalin.vault.registry.KubeJsItems;
import com.galtalin.vault.registry.KubeJsSounds;
import com.galtalin.vault.registry.ModCreativeTabs;
import com.galtalin.vault.registry.ModItems;
import com.galtalin.vault.registry.ModLootModifiers;
import com.galtalin.vault.registry.ModMenus;
import com.galtalin.vault.registry.ModParticles;
import com.galtalin.vault.registry.SuitCaseBlockEntities;
import com.galtalin.vault.teleporter.TeleporterBootstrap;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("arctanias_vault")
public class ArctaniasVault
{
    public ArctaniasVault()
    {
        // The config file is placed in an arctanias_vault subfolder, and sanitize() runs only
        // after this spec has been registered.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ArctaniasVaultConfig.SPEC, "arctanias_vault/arctanias_vault-common.toml");
        ArctaniasVaultConfigFileSanitizer.sanitize();

        // Every register below that takes modBus only gets its entries created once it is attached
        // to this bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        PrimeWorkbenchBootstrap.register(modBus);
        RiftLanternRegistration.register();
        ModItems.ITEMS.register(modBus);
        KubeJsBlocks.BLOCKS.register(modBus);
        KubeJsItems.ITEMS.register(modBus);
        ModCreativeTabs.register(modBus);
        KubeJsSounds.SOUNDS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModLootModifiers.GLOBAL_LOOT_MODIFIERS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModNetworking.register();
        ModBlocks.BLOCKS.register(modBus);
        // Fully qualified because the vault ModItems is already imported; both use the same
        // namespace, so their ids must not collide.
        com.galtalin.scrapsyrepair.registry.ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        SuitCaseBlockEntities.register(modBus);
        DisplayCaseSyncEvents.ensureRegistered();
        // The instance is not stored, so only the work done in its constructor has any effect.
        new ArctanianArmorMod();
        BatsDraupnirRegistration.register(modBus);
        AsymptoticVaultBootstrap.register(modBus);
        ArctaniumOreBootstrap.registerEntries();
        FabricatorBootstrap.register(modBus);
        TeleporterBootstrap.register(modBus);
    }

    /**
     * Because of Dist.CLIENT, this class is loaded and subscribed only on the client, which keeps
     * the screen and renderer classes off a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents
    {
        @SubscribeEvent
        public static void clientSetup(final FMLClientSetupEvent event)
        {
            // enqueueWork defers the body to the main thread after parallel setup; the screen
            // registry used here is not meant for concurrent access.
            event.enqueueWork(() -> {
                // Each binding has its own try that swallows any Throwable, so a failure in one
                // does not stop the rest.
                try {
                    // The cast narrows the generic menu to the type the screen constructor takes;
                    // the other two bindings below follow the same pattern.
                    MenuScreens.m_96206_(ModMenus.DROP_PICK_MENU.get(), (menu, inv, title) -> new DropPickScreen((DropPickMenu) menu, inv, title));
                } catch (Throwable ignored) {
                }
                try {
                    MenuScreens.m_96206_(ModMenus.ASYMPTOTIC_VAULT_MENU.get(), (menu, inv, title) -> new AsymptoticVaultScreen((AsymptoticVaultMenu) menu, inv, title));
                } catch (Throwable ignored) {
                }
                try {
                    MenuScreens.m_96206_(PrimeWorkbenchBootstrap.PRIME_WORKBENCH_MENU.get(), (menu, inv, title) -> new PrimeWorkbenchScreen((PrimeWorkbenchMenu) menu, inv, title));
                } catch (Throwable ignored) {
                }
                try {
                    // Added to the Forge game bus at HIGHEST priority with receiveCancelled true,
                    // so the handler runs before others and still sees events that were already
                    // cancelled.
                    MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, true, InputEvent.InteractionKeyMappingTriggered.class, DropPickClientOpenEvents::onInteractionKey);
                } catch (Throwable ignored) {
                }
            });
        }

        /**
         * Extra models registered here get baked even though no block or item model refers to
         * them, so the staff renderer can look them up.
         */
        @SubscribeEvent
        public static void registerAdditionalModels(ModelEvent.RegisterAdditional event)
        {
            event.register(ArctanianStaffRenderer.STAFF_STATIC_MODEL);
            event.register(ArctanianStaffRenderer.INGOT_SPIN_MODEL);
        }

        /**
         * Each provider is attached only if its particle type is present, which avoids calling
         * get() on an entry that was never registered.
         */
        @SubscribeEvent
        public static void registerParticles(RegisterParticleProvidersEvent event)
        {
            if (ModParticles.GRAVITY_RING.isPresent())
                event.registerSpriteSet(ModParticles.GRAVITY_RING.get(), GravityRingParticle.Provider::new);
            if (ModParticles.FILAMENT.isPresent())
                event.registerSpriteSet(ModParticles.FILAMENT.get(), FilamentParticle.Provider::new);
            if (ModParticles.RIFT.isPresent())
                event.registerSpriteSet(ModParticles.RIFT.get(), RiftParticle.Provider::new);
            if (ModParticles.DISPLACEMENT.isPresent())
                event.registerSpriteSet(ModParticles.DISPLACEMENT.get(), DisplacementParticle.Provider::new);
            if (ModParticles.TOXIN_FOG.isPresent())
                event.registerSpriteSet(ModParticles.TOXIN_FOG.get(), ToxinFogParticle.Provider::new);
        }
    }
}
