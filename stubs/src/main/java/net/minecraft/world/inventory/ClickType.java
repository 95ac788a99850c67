// Stand-in for the host class net.minecraft.world.inventory.ClickType: a plain replacement, not the original.
package net.minecraft.world.inventory;

/** Kind of click on a menu slot. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
