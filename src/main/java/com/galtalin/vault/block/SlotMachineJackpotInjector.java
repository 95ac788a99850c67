/*
 * Appends two fixed jackpot items to a slot machine reward list in place and returns that same
 * list. Each id is resolved through the Forge item registry, and an id that fails to parse, is not
 * registered, or whose item is already in the list is skipped without error.
 */
package com.galtalin.vault.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class SlotMachineJackpotInjector {
	private SlotMachineJackpotInjector() {
	}

	public static List<SlotMachineRewardPool.Reward> addVaultJackpots(List<SlotMachineRewardPool.Reward> rewards) {
		add(rewards, "arctanias_vault:arctanian_staff", 1);
		add(rewards, "arctanias_vault:asymptotic_pocket_pickaxe", 1);
		return rewards;
	}

	private static void add(List<SlotMachineRewardPool.Reward> rewards, String itemId, int count) {
		if (rewards == null) {
			return;
		}

		ResourceLocation id = ResourceLocation.m_135820_(itemId);
		if (id == null) {
			return;
		}

		Item item = ForgeRegistries.ITEMS.getValue(id);
		if (item == null) {
			return;
		}

		// The match is on item identity, so an existing entry with a different count still blocks
		// the add, and calling this twice leaves only one entry per item.
		for (SlotMachineRewardPool.Reward reward : rewards) {
			if (reward != null && reward.item() == item) {
				return;
			}
		}

		rewards.add(new SlotMachineRewardPool.Reward(item, count));
	}
}
