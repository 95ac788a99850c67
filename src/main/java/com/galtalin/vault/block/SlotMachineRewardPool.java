/*
 * Builds the slot machine's four reward tiers from config and picks from them. tiersFromConfig
 * parses each tier's reward strings into Rewards. weightedPick then chooses a tier in proportion
 * to its weight among the tiers that can pay out, and pickUniqueRewards draws distinct rewards
 * from that tier. Config values are read again on every tiersFromConfig call.
 */
package com.galtalin.vault.block;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class SlotMachineRewardPool {
	private static final String MAHOU_TSUKAI_NAMESPACE = "mahoutsukai:";

	private SlotMachineRewardPool() {
	}

	public static List<Tier> tiersFromConfig() {
		List<Tier> tiers = new ArrayList<>();

		tiers.add(new Tier(
				"common",
				ArctaniasVaultConfig.SLOT_MACHINE_COMMON_WEIGHT.get(),
				parseRewards(ArctaniasVaultConfig.SLOT_MACHINE_COMMON_REWARDS.get())));

		tiers.add(new Tier(
				"uncommon",
				ArctaniasVaultConfig.SLOT_MACHINE_UNCOMMON_WEIGHT.get(),
				parseRewards(ArctaniasVaultConfig.SLOT_MACHINE_UNCOMMON_REWARDS.get())));

		tiers.add(new Tier(
				"rare",
				ArctaniasVaultConfig.SLOT_MACHINE_RARE_WEIGHT.get(),
				parseRewards(ArctaniasVaultConfig.SLOT_MACHINE_RARE_REWARDS.get())));

		tiers.add(new Tier(
				"jackpot",
				ArctaniasVaultConfig.SLOT_MACHINE_JACKPOT_WEIGHT.get(),
				parseRewards(ArctaniasVaultConfig.SLOT_MACHINE_JACKPOT_REWARDS.get())));

		return tiers;
	}

	/**
	 * A tier with weight 0 or below, or with no rewards, neither counts toward the total nor can
	 * be chosen. Example: common 60, uncommon empty, rare 30 and jackpot 10 give a total of 100. A
	 * roll of 75 becomes 15 after common and -15 after rare, so rare is returned.
	 */
	public static Optional<Tier> weightedPick(List<Tier> tiers, Random random) {
		int totalWeight = 0;
		for (Tier tier : tiers) {
			if (tier.weight() > 0 && !tier.rewards().isEmpty()) {
				totalWeight += tier.weight();
			}
		}

		// Returns empty when no tier can pay out; nextInt would throw on a bound of 0.
		if (totalWeight <= 0) {
			return Optional.empty();
		}

		int roll = random.nextInt(totalWeight);
		for (Tier tier : tiers) {
			if (tier.weight() <= 0 || tier.rewards().isEmpty()) {
				continue;
			}

			roll -= tier.weight();
			if (roll < 0) {
				return Optional.of(tier);
			}
		}

		return Optional.empty();
	}

	/**
	 * Samples without replacement from a copy, so the input list is not changed. If count exceeds
	 * the list size the result is shorter, and a count of 0 or less gives an empty list.
	 */
	public static List<Reward> pickUniqueRewards(List<Reward> rewards, int count, Random random) {
		ArrayList<Reward> remaining = new ArrayList<>(rewards);
		ArrayList<Reward> picked = new ArrayList<>();

		for (int i = 0; i < count && !remaining.isEmpty(); i++) {
			int index = random.nextInt(remaining.size());
			picked.add(remaining.remove(index));
		}

		return picked;
	}

	public record Reward(Item item, int count) {
	}

	public record Tier(String name, int weight, List<Reward> rewards) {
		public String id() {
			return name;
		}
	}

	/**
	 * Each entry must be id,count, split at the first comma; for example "minecraft:diamond, 3"
	 * gives count 3. An entry is dropped if it has no comma, has an id in the mahoutsukai
	 * namespace, has a non-integer or non-positive count, or names an unregistered id.
	 */
	private static List<Reward> parseRewards(Object rewardStrings) {
		ArrayList<Reward> rewards = new ArrayList<>();

		for (String rewardString : (List<? extends String>) rewardStrings) {
			String[] split = rewardString.split(",", 2);
			if (split.length != 2) {
				continue;
			}

			String itemId = split[0].trim();
			if (itemId.startsWith(MAHOU_TSUKAI_NAMESPACE)) {
				continue;
			}

			ResourceLocation id = ResourceLocation.m_135820_(itemId);
			if (id == null) {
				continue;
			}

			int count;
			try {
				count = Integer.parseInt(split[1].trim());
			} catch (NumberFormatException ignored) {
				continue;
			}

			if (count <= 0) {
				continue;
			}

			// The item registry answers air for an unknown id, so only a registered id is looked up.
			Item item = ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
			if (item == null) {
				continue;
			}

			rewards.add(new Reward(item, count));
		}

		return rewards;
	}

	public static int effectiveCoinRequirement(int coinRequirement) {
		// Returns 0 when no tier has active rewards.
		return weightedPick(tiersFromConfig(), new Random()).isPresent() ? coinRequirement : 0;
	}
}
