/*
 * Global loot modifier that moves block drops into Drop Pick storage when a player who is not in
 * creative breaks a block with a Drop Pick, and not through an explosion. doApply runs a chain of
 * early returns that hand back the loot untouched. It then picks the Drop Pick stack the player
 * holds and offers each drop to DropPickStorage.addMinedDrop. Only drops that storage refuses, or
 * that carry NBT, stay in the world.
 */
package com.galtalin.vault.loot;

import com.galtalin.vault.registry.ModItems;
import com.galtalin.vault.registry.ModLootModifiers;
import com.galtalin.vault.storage.DropPickStorage;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public class DropPickCaptureModifier extends LootModifier {
    /**
     * The codec carries nothing beyond the loot conditions handled by codecStart.
     */
    public static final Codec<DropPickCaptureModifier> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, DropPickCaptureModifier::new));

    public DropPickCaptureModifier(LootItemCondition[] conditionsIn) {
        super(conditionsIn);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.DROP_PICK_CAPTURE.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Only intercept block drops
        BlockState state = context.m_78953_(LootContextParams.f_81461_);
        if (state == null) return generatedLoot;

        // Don't capture drops from explosions
        if (context.m_78953_(LootContextParams.f_81464_) != null) return generatedLoot;

        // Must be player breaking
        Entity entity = context.m_78953_(LootContextParams.f_81455_);
        if (!(entity instanceof Player player)) return generatedLoot;

        // Don't capture drops in creative mode
        if (player.m_150110_().f_35937_) return generatedLoot;

        ItemStack tool = context.m_78953_(LootContextParams.f_81463_);
        // A missing tool, or any tool other than a Drop Pick, leaves the drops alone.
        if (tool == null || !tool.m_150930_(ModItems.DROP_PICK.get())) return generatedLoot;

        // Drops are stored into the Drop Pick held in the main hand, else the one in the off hand.
        // The loot context's tool stack is used only when neither hand holds one.
        ItemStack vaultStack =
                player.m_21205_().m_150930_(ModItems.DROP_PICK.get()) ? player.m_21205_() :
                player.m_21206_().m_150930_(ModItems.DROP_PICK.get()) ? player.m_21206_() :
                        tool;

        // A fresh list is built instead of editing generatedLoot. Empty stacks are skipped here,
        // so they are left out of the result entirely.
        ObjectArrayList<ItemStack> remainingDrops = new ObjectArrayList<>();
        for (ItemStack drop : generatedLoot) {
            if (drop.m_41619_()) continue;

            // Keep NBT-tagged drops out of Drop Pick storage
            if (drop.m_41782_()) {
                remainingDrops.add(drop);
                continue;
            }

            // A false return means storage did not take the drop, so that stack stays among the
            // returned drops.
            boolean captured = DropPickStorage.addMinedDrop(vaultStack, drop);
            if (!captured) {
                remainingDrops.add(drop);
            }
        }

        return remainingDrops;
    }
}
