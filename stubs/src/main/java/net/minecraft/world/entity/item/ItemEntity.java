// Stand-in for the host class net.minecraft.world.entity.item.ItemEntity: a plain replacement, not the original.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
