/*
 * Removes a fixed set of player weapon item ids from slot machine rewards, both as raw config
 * strings of the form id,count and as parsed Reward lists. The rare and jackpot entry points share
 * the same two filters. String lists are copied into a new list. Reward lists are edited in place
 * and returned, so a caller holding the original Reward list sees the removal.
 */
package com.galtalin.vault.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class SlotMachinePlayerWeaponRewards {
	// Item ids that are kept out of the slot machine reward pools.
	private static final Set<String> PLAYER_WEAPON_IDS = new HashSet<>();

	static {
		PLAYER_WEAPON_IDS.add("arctanias_vault:player_a_snowstorm");
		PLAYER_WEAPON_IDS.add("arctanias_vault:devil_sword_player_b");
		PLAYER_WEAPON_IDS.add("arctanias_vault:player_c_striker");
		PLAYER_WEAPON_IDS.add("arctanias_vault:player_d_deathsickle");
		PLAYER_WEAPON_IDS.add("arctanias_vault:player_e_blade");
		PLAYER_WEAPON_IDS.add("arctanias_vault:player_f_iron_verdict");
		PLAYER_WEAPON_IDS.add("arctanias_vault:player_g_riptide");
		PLAYER_WEAPON_IDS.add("arctanias_vault:player_h_ravager");
		PLAYER_WEAPON_IDS.add("arctanias_vault:draconian");
		PLAYER_WEAPON_IDS.add("arctanias_vault:obsidian_ripstick");
		PLAYER_WEAPON_IDS.add("arctanias_vault:player_i_draupnir");
	}

	private SlotMachinePlayerWeaponRewards() {
	}

	public static List<String> installRareConfigDefaults(List<String> rewards) {
		return filterConfigStrings(rewards);
	}

	public static List<String> installJackpotConfigDefaults(List<String> rewards) {
		return filterConfigStrings(rewards);
	}

	public static List<SlotMachineRewardPool.Reward> addRareRewards(List<SlotMachineRewardPool.Reward> rewards) {
		return filterRewards(rewards);
	}

	public static List<SlotMachineRewardPool.Reward> addJackpotRewards(List<SlotMachineRewardPool.Reward> rewards) {
		return filterRewards(rewards);
	}

	public static void installConfigFileNow() {
	}

	/**
	 * A null list passes through as null. Otherwise the result is a new list in the original
	 * order, and the input is left as it was.
	 */
	private static List<String> filterConfigStrings(List<String> rewards) {
		if (rewards == null) {
			return rewards;
		}

		ArrayList<String> filtered = new ArrayList<>(rewards.size());
		for (String rewardString : rewards) {
			if (!isPlayerWeaponConfigEntry(rewardString)) {
				filtered.add(rewardString);
			}
		}
		return filtered;
	}

	/**
	 * Unlike the string filter, this changes the caller's list through removeIf. Null entries are
	 * kept.
	 */
	private static List<SlotMachineRewardPool.Reward> filterRewards(List<SlotMachineRewardPool.Reward> rewards) {
		if (rewards == null || rewards.isEmpty()) {
			return rewards;
		}

		rewards.removeIf(reward -> reward != null && isPlayerWeaponItem(reward.item()));
		return rewards;
	}

	/**
	 * Matching uses the trimmed text before the first comma, so " arctanias_vault:draconian , 1"
	 * yields arctanias_vault:draconian and is filtered out. An entry with no comma is compared
	 * whole.
	 */
	private static boolean isPlayerWeaponConfigEntry(String rewardString) {
		if (rewardString == null) {
			return false;
		}

		String id = rewardString.trim();
		int comma = id.indexOf(',');
		if (comma >= 0) {
			id = id.substring(0, comma).trim();
		}
		return PLAYER_WEAPON_IDS.contains(id);
	}

	/**
	 * The item's registry key is compared as a namespace:path string, so an item with no key is
	 * never filtered.
	 */
	private static boolean isPlayerWeaponItem(Item item) {
		if (item == null) {
			return false;
		}

		ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
		return id != null && PLAYER_WEAPON_IDS.contains(id.toString());
	}
}
