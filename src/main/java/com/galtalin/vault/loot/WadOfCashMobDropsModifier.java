/*
 * Global loot modifier that can add one Wad of Cash item to the loot a mob drops, gated by two
 * config values. doApply checks the enable flag and that the loot context's entity is a Mob. It
 * then rolls the configured chance against the context's random source and appends a single-item
 * stack to the existing list.
 */
package com.galtalin.vault.loot;

import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.registry.KubeJsItems;
import com.galtalin.vault.registry.ModLootModifiers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public class WadOfCashMobDropsModifier extends LootModifier {
    public static final Codec<WadOfCashMobDropsModifier> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, WadOfCashMobDropsModifier::new));

    public WadOfCashMobDropsModifier(LootItemCondition[] conditionsIn) {
        super(conditionsIn);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.WAD_OF_CASH_MOB_DROPS.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (!ArctaniasVaultConfig.WAD_OF_CASH_DROPS_ENABLED.get()) return generatedLoot;

        Entity entity = context.m_78953_(LootContextParams.f_81455_);
        if (!(entity instanceof Mob)) return generatedLoot;

        double chance = ArctaniasVaultConfig.WAD_OF_CASH_DROP_CHANCE.get();
        // A chance of zero or below never drops.
        if (chance <= 0.0) return generatedLoot;
        // A chance of 1.0 or more skips the roll and always drops. Otherwise the random double in
        // [0,1) must fall below the chance: with 0.25, a roll of 0.1 drops and a roll of 0.3 does
        // not.
        if (chance < 1.0 && context.m_230907_().m_188500_() >= chance) return generatedLoot;

        // The same list is changed and returned, so every drop already in it is kept.
        generatedLoot.add(new ItemStack(KubeJsItems.WAD_OF_CASH.get()));
        return generatedLoot;
    }
}
