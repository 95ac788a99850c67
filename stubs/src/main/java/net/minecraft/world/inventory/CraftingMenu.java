// Stand-in for the host class net.minecraft.world.inventory.CraftingMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * The crafting table: a 3x3 grid (slots 1-9) whose matching crafting recipe shows in the result
 * slot (0); taking the result uses up one of each grid stack. Player inventory follows (10-45).
 */
public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new Grid(this, 3, 3);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.f_39287_);
    }

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId);
        this.access = access;
        this.player = inventory.f_35978_;
        m_38897_(new Slot(resultSlots, 0, 124, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public void m_142406_(Player player, ItemStack stack) {
                for (int i = 0; i < craftSlots.m_6643_(); i++) {
                    if (!craftSlots.m_8020_(i).m_41619_()) {
                        craftSlots.m_7407_(i, 1);
                    }
                }
                super.m_142406_(player, stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m_38897_(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        addPlayerSlots(inventory);
    }

    // slotsChanged: on the server, the grid's recipe result is worked out again
    @Override
    public void m_6199_(Container container) {
        access.m_39292_((level, pos) -> updateResult(level));
    }

    private void updateResult(Level level) {
        if (level.f_46443_) {
            return;
        }
        ItemStack result = level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level)
                .map(recipe -> recipe.m_5874_(craftSlots, level.m_9598_()))
                .orElse(ItemStack.f_41583_);
        resultSlots.m_6836_(0, result);
        m_38946_();
    }

    @Override
    public boolean m_6875_(Player player) {
        return stillValidNear(access, player);
    }

    // removed: the grid's items go back to the player
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        access.m_39292_((level, pos) -> m_150411_(player, craftSlots));
    }

    // quickMoveStack: the result goes to the inventory from its end; grid stacks go to the inventory;
    // main inventory and hotbar swap stacks
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMoveAroundPlayer(player, index, 10, index == 0);
    }

    /** The crafting grid; every change tells the menu. */
    private static final class Grid extends SimpleContainer implements CraftingContainer {
        private final AbstractContainerMenu menu;

        Grid(AbstractContainerMenu menu, int width, int height) {
            super(width * height);
            this.menu = menu;
        }

        @Override
        public void m_6596_() {
            menu.m_6199_(this);
        }
    }
}
