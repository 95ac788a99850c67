/*
 * Declares the deferred registers for blocks, items and block entities under the vault namespace.
 * It fills them with the base display case, its top half, two items and one block-entity type,
 * then hands the same registers to DisplayCaseVariantRegistry for the sixteen colored variants.
 * Static fields initialize in source order, before the static block and before the constructor, so
 * every entry is queued before the constructor attaches the registers to the mod bus. The
 * constructor also adds the creative-tab listener and puts the right-click hook on the Forge bus.
 */
package com.galtalin.displaycase;

import com.galtalin.displaycase.block.ArctanianDisplayCaseBlock;
import com.galtalin.displaycase.block.entity.ArctanianDisplayCaseBlockEntity;
import com.galtalin.vault.registry.ModCreativeTabs;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod id differs from the namespace the registers use, so every id below is
 * arctanias_vault:..., not galtalin_display_case:...
 */
@Mod("galtalin_display_case")
public final class DisplayCaseMod {

    public static final String MODID = "galtalin_display_case";
    public static final String VAULT_NAMESPACE = "arctanias_vault";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, VAULT_NAMESPACE);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, VAULT_NAMESPACE);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, VAULT_NAMESPACE);

    /**
     * The boolean is false here and true for the top registration on the next line, which
     * separates the two halves built from the same class.
     */
    public static final RegistryObject<Block> ARCTANIAN_DISPLAY_CASE = BLOCKS.register("arctanian_display_case", () -> new ArctanianDisplayCaseBlock(properties(), false));
    public static final RegistryObject<Block> ARCTANIAN_DISPLAY_CASE_TOP = BLOCKS.register("arctanian_display_case_top", () -> new ArctanianDisplayCaseBlock(properties(), true));

    public static final RegistryObject<Item> ARCTANIAN_DISPLAY_CASE_ITEM = ITEMS.register("arctanian_display_case", () -> new BlockItem(ARCTANIAN_DISPLAY_CASE.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCTANIAN_DISPLAY_FIELD_ITEM = ITEMS.register("arctanian_display_field", () -> new Item(new Item.Properties()));

    /**
     * The supplier runs only when the registry fires, after the static block has filled BOTTOMS.
     * The type therefore covers the base block plus all sixteen colored bottoms, and never the top
     * blocks.
     */
    public static final RegistryObject<BlockEntityType<ArctanianDisplayCaseBlockEntity>> ARCTANIAN_DISPLAY_CASE_BLOCK_ENTITY = BLOCK_ENTITIES.register(
        "arctanian_display_case",
        () -> BlockEntityType.Builder.m_155273_(ArctanianDisplayCaseBlockEntity::new, DisplayCaseVariantRegistry.getBlockEntityBlocks(ARCTANIAN_DISPLAY_CASE.get())).m_58966_(null)
    );

    static {
        // This runs during static initialization, so the colored entries are queued on BLOCKS and
        // ITEMS before the constructor attaches those registers to the bus.
        DisplayCaseVariantRegistry.register(BLOCKS, ITEMS);
    }

    public DisplayCaseMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(DisplayCaseMod::addCreativeTabItems);
        MinecraftForge.EVENT_BUS.addListener(DisplayCaseInteractionEvents::onRightClickBlock);
    }

    private static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        // Only the base item is added here; the colored items are added by
        // DisplayCaseVariantCreativeEvents.
        if (event.getTabKey() == ModCreativeTabs.GALTALIN_TAB.getKey()) {
            event.accept(ARCTANIAN_DISPLAY_CASE_ITEM);
        }
    }

    /**
     * This is the same chain as DisplayCaseVariantRegistry.properties(), so base and colored
     * blocks share their settings.
     */
    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_60913_(0.3F, 0.3F)
                .m_60955_();
    }
}
