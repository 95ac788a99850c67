/*
 * Registers two global loot modifier codecs under the mod namespace, one for drop_pick_capture and
 * one for wad_of_cash_mob_drops. Their registered ids are the type names that loot modifier data
 * files refer to when deserialising these modifiers.
 */
package com.galtalin.vault.registry;

public final class ModLootModifiers {

    private ModLootModifiers() {}

    /**
     * The register is created from the serializer registry key rather than a registry instance.
     */
    public static final net.minecraftforge.registries.DeferredRegister<com.mojang.serialization.Codec<? extends net.minecraftforge.common.loot.IGlobalLootModifier>>
            GLOBAL_LOOT_MODIFIERS =
            net.minecraftforge.registries.DeferredRegister.create(
                    net.minecraftforge.registries.ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    ModCreativeTabs.MODID);

    public static net.minecraftforge.registries.RegistryObject<com.mojang.serialization.Codec<? extends net.minecraftforge.common.loot.IGlobalLootModifier>>
            DROP_PICK_CAPTURE = GLOBAL_LOOT_MODIFIERS.register("drop_pick_capture", ModLootModifiers::dropPickCaptureCodec);

    /**
     * The raw return type, with warnings suppressed, lets the codec be returned where the register
     * expects a wildcard codec supplier, without an explicit generic cast.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static com.mojang.serialization.Codec dropPickCaptureCodec() {
        return com.galtalin.vault.loot.DropPickCaptureModifier.CODEC;
    }

    /**
     * The supplier reads CODEC only when the register asks for it during registration.
     */
    public static final net.minecraftforge.registries.RegistryObject<com.mojang.serialization.Codec<? extends net.minecraftforge.common.loot.IGlobalLootModifier>>
            WAD_OF_CASH_MOB_DROPS =
            GLOBAL_LOOT_MODIFIERS.register(
                    "wad_of_cash_mob_drops",
                    () -> com.galtalin.vault.loot.WadOfCashMobDropsModifier.CODEC);
}
