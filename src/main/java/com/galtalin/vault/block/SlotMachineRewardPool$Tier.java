package com.galtalin.vault.block;

import java.util.List;

/**
 * id() returns the same value as name(), such as "rare".
 */
public record SlotMachineRewardPool$Tier(String name, int weight, List<SlotMachineRewardPool.Reward> rewards) {
	public String id() {
		return name;
	}
}
