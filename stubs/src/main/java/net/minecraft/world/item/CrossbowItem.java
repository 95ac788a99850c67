// Stand-in for the host class net.minecraft.world.item.CrossbowItem: a plain replacement, not the original.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
