// Stand-in for the host class net.minecraft.world.inventory.FurnaceMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The furnace screen: input (0), fuel (1), result (2, take only), then the player's inventory
 * (3-38). Its four synced values (burn time, burn duration, cook time, cook total) come from the
 * given ContainerData.
 */
public class FurnaceMenu extends AbstractContainerMenu {
    private final Container container;
    private final ContainerData data;

    public FurnaceMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(3), new IntArrayData(4));
    }

    public FurnaceMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(MenuType.FURNACE, containerId);
        if (container.m_6643_() < 3) {
            throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected 3");
        }
        if (data.m_6499_() < 4) {
            throw new IllegalArgumentException("Container data count " + data.m_6499_() + " is smaller than expected 4");
        }
        this.container = container;
        this.data = data;
        m_38897_(new Slot(container, 0, 56, 17));
        m_38897_(new Slot(container, 1, 56, 53));
        m_38897_(new Slot(container, 2, 116, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        addPlayerSlots(inventory);
        m_38884_(data);
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }

    // quickMoveStack: furnace slots go to the inventory; inventory stacks go to input, then fuel
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMoveWithPlayer(player, index, 3, 2);
    }
}
