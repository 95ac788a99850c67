// Stand-in for the host class net.minecraft.world.item.ShieldItem: a plain replacement, not the original.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}
