/*
 * Mod entry point that declares the four armor items and the particle types in deferred registers,
 * attaches those registers to the mod event bus, and registers one ArctanianArmorEvents instance
 * on the Forge event bus. The RegistryObject fields are filled only when Forge runs registration,
 * so get may be called on them only after that, as the event handlers do at run time.
 */
package com.galtalin.arctanianarmor;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ArctanianArmorMod {
    /**
     * The namespace for every registry name here, matching the namespace in the armor texture
     * path.
     */
    public static final String MODID = "arctanias_vault";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);

    /**
     * Each supplier runs during registration, not when the class loads, so ArmorFactory.create
     * runs once per piece when the item registry fires.
     */
    public static final RegistryObject<Item> ARCTANIAN_HELMET = ITEMS.register("arctanian_helmet", () -> ArmorFactory.create("helmet"));
    public static final RegistryObject<Item> ARCTANIAN_CHESTPLATE = ITEMS.register("arctanian_chestplate", () -> ArmorFactory.create("chestplate"));
    public static final RegistryObject<Item> ARCTANIAN_LEGGINGS = ITEMS.register("arctanian_leggings", () -> ArmorFactory.create("leggings"));
    public static final RegistryObject<Item> ARCTANIAN_BOOTS = ITEMS.register("arctanian_boots", () -> ArmorFactory.create("boots"));
    /**
     * Passing false leaves the particle limit override off for each type.
     */
    public static final RegistryObject<SimpleParticleType> CORE_SPARK = PARTICLES.register("core_spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SEAL_HEX = PARTICLES.register("seal_hex", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> ASHFALL_TRACE = PARTICLES.register("ashfall_trace", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> HAMMER_ASHFALL_TRACE = PARTICLES.register("hammer_ashfall_trace", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> LIFE_RUNE = PARTICLES.register("life_rune", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> LIFE_LINE_BLUE = PARTICLES.register("life_line_blue", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> LIFE_LINE_RED = PARTICLES.register("life_line_red", () -> new SimpleParticleType(false));

    /**
     * Attaching the deferred registers during mod construction puts them on the mod bus before
     * registration runs; without these calls, no item or particle here would be registered and
     * every get would fail.
     */
    public ArctanianArmorMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Touch the battleaxe registration class so its static initializer runs.
        final Object battleaxeHolder = ArctanianBattleaxeRegistration.ARCTANIAN_BATTLEAXE;
        ITEMS.register(modBus);
        PARTICLES.register(modBus);
        // Only one events instance is registered, so all players share its single state map.
        MinecraftForge.EVENT_BUS.register(new ArctanianArmorEvents());
    }
}
