// Stand-in for the host class net.minecraft.world.inventory.ContainerLevelAccess: a plain replacement, not the original.
package net.minecraft.world.inventory;

public class ContainerLevelAccess {
}
