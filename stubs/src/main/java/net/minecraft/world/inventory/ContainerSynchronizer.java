// Stand-in for the host class net.minecraft.world.inventory.ContainerSynchronizer: a plain replacement, not the original.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Where a server-side menu sends its changes (set by whoever opened the menu for a player); the
 * other end updates the client's copy of the menu.
 */
public interface ContainerSynchronizer {
    void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data);

    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);

    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
