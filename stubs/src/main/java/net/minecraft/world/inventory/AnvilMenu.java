// Stand-in for the host class net.minecraft.world.inventory.AnvilMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

public class AnvilMenu {
}
