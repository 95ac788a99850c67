// Stand-in for the host class net.minecraft.world.inventory.BrewingStandMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The brewing stand screen: potions (0-2), ingredient (3), fuel (4), then the player's inventory
 * (5-40). Its two synced values (brew time, fuel) come from the given ContainerData.
 */
public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container brewingStand;
    private final ContainerData brewingStandData;

    public BrewingStandMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(5), new IntArrayData(2));
    }

    public BrewingStandMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(MenuType.BREWING_STAND, containerId);
        if (container.m_6643_() < 5) {
            throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected 5");
        }
        if (data.m_6499_() < 2) {
            throw new IllegalArgumentException("Container data count " + data.m_6499_() + " is smaller than expected 2");
        }
        this.brewingStand = container;
        this.brewingStandData = data;
        m_38897_(new Slot(container, 0, 56, 51));
        m_38897_(new Slot(container, 1, 79, 58));
        m_38897_(new Slot(container, 2, 102, 51));
        m_38897_(new Slot(container, 3, 79, 17));
        m_38897_(new Slot(container, 4, 17, 17));
        addPlayerSlots(inventory);
        m_38884_(data);
    }

    @Override
    public boolean m_6875_(Player player) {
        return brewingStand.m_6542_(player);
    }

    // quickMoveStack: stand slots go to the inventory; inventory stacks go into the stand slots
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMoveWithPlayer(player, index, 5, 5);
    }
}
