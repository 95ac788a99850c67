/*
 * Handles a server-side main-hand right-click on the slot machine with Arctanium coins held, once
 * claim protection allows use. It cancels normal use, then checks the config switch, a per-player
 * cooldown and the coin count before picking a weighted tier and distinct rewards from
 * SlotMachineRewardPool. Coins are taken and the cooldown set only after a tier and a reward list
 * were found, so refused or failed spins cost nothing. The cooldown is an absolute millisecond
 * time kept in the player's persistent data.
 */
package com.galtalin.vault.block;

import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.protection.ClaimProtectionHooks;
import com.galtalin.vault.registry.KubeJsBlocks;
import com.galtalin.vault.registry.KubeJsItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SlotMachineEvents {
    /**
     * Persistent-data key for the earliest time, in epoch milliseconds, when this player may spin
     * again.
     */
    private static final String NEXT_USE_TAG = "galtalinSlotNextUse";

    private SlotMachineEvents() {
    }

    /**
     * Highest priority so this handler acts, and cancels, before handlers at lower priorities.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickSlotMachine(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(KubeJsBlocks.ARCTANIUM_SLOT_MACHINE.get())) {
            return;
        }

        Player player = event.getEntity();
        ItemStack heldItem = event.getItemStack();
        if (!heldItem.m_150930_(KubeJsItems.ARCTANIUM_COIN.get())) {
            return;
        }
        if (!ClaimProtectionHooks.canUseBlock(player, event.getLevel(), event.getPos(), event.getHand())) {
            return;
        }

        // The cancel comes before the config, cooldown and coin checks, so a coin click on the
        // machine never falls through to normal use, even when the spin is refused.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (!ArctaniasVaultConfig.SLOT_MACHINE_ENABLED.get()) {
            player.m_213846_(Component.m_237113_("Slot machine is disabled.").m_130940_(ChatFormatting.RED));
            return;
        }

        long now = System.currentTimeMillis();
        // A missing tag reads as 0, so a player who has never spun passes the check.
        long nextUse = player.getPersistentData().m_128454_(NEXT_USE_TAG);
        // A click during the cooldown is swallowed with no message.
        if (now < nextUse) {
            return;
        }

        int coinsPerSpin = ArctaniasVaultConfig.SLOT_MACHINE_COINS_PER_SPIN.get();
        // The held stack must reach SlotMachineRewardPool.effectiveCoinRequirement of the
        // configured amount; the message shows the configured amount.
        if (heldItem.m_41613_() < SlotMachineRewardPool.effectiveCoinRequirement(coinsPerSpin)) {
            player.m_213846_(Component.m_237113_("You need " + coinsPerSpin + " Arctanium Coins to use this.").m_130940_(ChatFormatting.RED));
            return;
        }

        List<SlotMachineRewardPool.Tier> tiers = SlotMachineRewardPool.tiersFromConfig();
        Optional<SlotMachineRewardPool.Tier> pickedTier =
                SlotMachineRewardPool.weightedPick(tiers, new Random());
        if (pickedTier.isEmpty()) {
            player.m_213846_(Component.m_237113_("Loot pool is empty/not configured. Configure it for rewards.").m_130940_(ChatFormatting.RED));
            return;
        }

        int rewardsPerSpin = ArctaniasVaultConfig.SLOT_MACHINE_REWARDS_PER_SPIN.get();
        List<SlotMachineRewardPool.Reward> rewards =
                SlotMachineRewardPool.pickUniqueRewards(pickedTier.get().rewards(), rewardsPerSpin, new Random());
        if (rewards.isEmpty()) {
            player.m_213846_(Component.m_237113_("Slot machine reward selection error.").m_130940_(ChatFormatting.RED));
            return;
        }

        heldItem.m_41774_(coinsPerSpin);
        // With a cooldown of 3000 ms, a spin at time 10000 stores 13000, and clicks before then
        // are ignored.
        player.getPersistentData().m_128356_(NEXT_USE_TAG, now + ArctaniasVaultConfig.SLOT_MACHINE_COOLDOWN_MS.get());

        List<String> rewardTexts = new ArrayList<>();
        for (SlotMachineRewardPool.Reward reward : rewards) {
            ItemStack stack = new ItemStack(reward.item(), reward.count());
            rewardTexts.add(ChatFormatting.GREEN.toString() + reward.count() + "x " + stack.m_41786_().getString());
            // Whatever the inventory cannot take is dropped in the world at the player.
            if (!player.m_36356_(stack)) {
                player.m_36176_(stack, false);
            }
        }

        // Sends one chat line with the tier id in upper case and each reward as "count x name",
        // joined by " + ".
        player.m_213846_(Component.m_237113_(
                ChatFormatting.GOLD + "Slot Result " + ChatFormatting.DARK_GRAY + "\u00BB " +
                        ChatFormatting.YELLOW + pickedTier.get().id().toUpperCase() +
                        ChatFormatting.DARK_GRAY + " | " + String.join(ChatFormatting.GRAY + " + ", rewardTexts)
        ));
    }
}
