// Stand-in for the host class net.minecraft.world.item.TridentItem: a plain replacement, not the original.
package net.minecraft.world.item;

public class TridentItem {
}
