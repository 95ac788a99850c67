// Stand-in for the host class net.minecraft.world.inventory.MenuConstructor: a plain replacement, not the original.
package net.minecraft.world.inventory;

public class MenuConstructor {
}
