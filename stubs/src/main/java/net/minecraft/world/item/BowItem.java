// Stand-in for the host class net.minecraft.world.item.BowItem: a plain replacement, not the original.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
