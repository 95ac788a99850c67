// Stand-in for the host class net.minecraftforge.common.TierSortingRegistry: a plain replacement, not the original.
package net.minecraftforge.common;

public class TierSortingRegistry {
}
