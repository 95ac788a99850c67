/*
 * Registers the phase corridor block and four single-stack rare items during Forge's
 * RegisterEvent, keeping the instances in public static fields that other code compares against,
 * such as StarterWeaponFixes with SKYBREAKER and PHASE_CORRIDOR. The fields stay null until the
 * matching registry callback runs, which is why the creative-tab listener checks each one. A
 * nested client-only subscriber passes client setup on to StarterClientProperties.
 */
package com.galtalin.vault.starter;

import com.galtalin.vault.registry.ModCreativeTabs;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = StarterWeaponRegistration.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class StarterWeaponRegistration {
    /**
     * Namespace for every registry name here and for both event subscribers.
     */
    public static final String MODID = "arctanias_vault";
    public static Item SKYBREAKER;
    public static Item UNDERMAW;
    public static Item RIFTSPIKE;
    public static Item PULSE_KNUCKLES;
    public static Block PHASE_CORRIDOR;
    private StarterWeaponRegistration() {}

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // The field is assigned just before registration, so PHASE_CORRIDOR is non-null once the
        // block registry callback has run.
        event.register(ForgeRegistries.Keys.BLOCKS, helper -> {
            PHASE_CORRIDOR = new PhaseCorridorBlock(StarterRuntime.phaseBlockProperties());
            helper.register(new ResourceLocation(MODID, "phase_corridor"), PHASE_CORRIDOR);
        });
        event.register(ForgeRegistries.Keys.ITEMS, helper -> {
            // Each item gets a fresh Properties object from itemProperties rather than sharing one
            // instance.
            SKYBREAKER = new SkybreakerItem(itemProperties());
            UNDERMAW = new UndermawItem(itemProperties());
            RIFTSPIKE = new RiftspikeItem(itemProperties());
            PULSE_KNUCKLES = new PulseKnucklesItem(itemProperties());
            helper.register(new ResourceLocation(MODID, "skybreaker"), SKYBREAKER);
            helper.register(new ResourceLocation(MODID, "undermaw"), UNDERMAW);
            helper.register(new ResourceLocation(MODID, "riftspike"), RIFTSPIKE);
            helper.register(new ResourceLocation(MODID, "pulse_knuckles"), PULSE_KNUCKLES);
        });
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {

        try {

            // Every tab other than the mod's own tab returns early.
            if (event.getTabKey() != ModCreativeTabs.GALTALIN_TAB.getKey()) {
                return;
            }

            // Unregistered items are skipped, and each supplier reads its field when the event
            // calls it. Any exception is swallowed, which can leave the tab partly filled.
            if (SKYBREAKER != null) {

                event.accept(
                        (Supplier<Item>) () ->
                                SKYBREAKER
                );
            }

            if (UNDERMAW != null) {

                event.accept(
                        (Supplier<Item>) () ->
                                UNDERMAW
                );
            }

            if (RIFTSPIKE != null) {

                event.accept(
                        (Supplier<Item>) () ->
                                RIFTSPIKE
                );
            }

            if (PULSE_KNUCKLES != null) {

                event.accept(
                        (Supplier<Item>) () ->
                                PULSE_KNUCKLES
                );
            }

        } catch (Throwable ignored) {
        }
    }

    private static Item.Properties itemProperties() {
        Item.Properties properties = new Item.Properties();
        // Set reflectively under both the mapped and the SRG method name.
        StarterRuntime.invoke(properties, new String[] {"stacksTo", "m_41487_"}, new Class<?>[] {int.class}, 1);
        StarterRuntime.invoke(properties, new String[] {"rarity", "m_41497_"}, new Class<?>[] {Rarity.class}, Rarity.RARE);
        return properties;
    }

    /**
     * Loaded only on the client distribution, so client setup code stays out of server runs.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientRegistration {
        private ClientRegistration() {}
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            StarterClientProperties.onClientSetup(event);
        }
    }
}
