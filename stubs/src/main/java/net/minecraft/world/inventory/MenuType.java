// Stand-in for the host class net.minecraft.world.inventory.MenuType: a plain replacement, not the original.
package net.minecraft.world.inventory;

public class MenuType {
}
