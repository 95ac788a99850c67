// Stand-in for the host class net.minecraft.world.inventory.CraftingMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

import java.util.Arrays;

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

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved;
        if (index == 0) {
            moved = m_38903_(stack, 10, 46, true);
        } else if (index >= 10 && index < 37) {
            moved = m_38903_(stack, 37, 46, false);
        } else if (index >= 37 && index < 46) {
            moved = m_38903_(stack, 10, 37, false);
        } else {
            moved = m_38903_(stack, 10, 46, false);
        }
        return moved ? finishQuickMove(player, slot, stack, original) : ItemStack.f_41583_;
    }

    /** The crafting grid; every change tells the menu. */
    private static final class Grid implements CraftingContainer {
        private final AbstractContainerMenu menu;
        private final ItemStack[] items;

        Grid(AbstractContainerMenu menu, int width, int height) {
            this.menu = menu;
            this.items = new ItemStack[width * height];
            Arrays.fill(items, ItemStack.f_41583_);
        }

        @Override
        public int m_6643_() {
            return items.length;
        }

        @Override
        public ItemStack m_8020_(int slot) {
            return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
        }

        @Override
        public ItemStack m_7407_(int slot, int amount) {
            ItemStack taken = m_8020_(slot).m_41620_(amount);
            if (!taken.m_41619_()) {
                menu.m_6199_(this);
            }
            return taken;
        }

        @Override
        public ItemStack m_8016_(int slot) {
            ItemStack stack = m_8020_(slot);
            items[slot] = ItemStack.f_41583_;
            return stack;
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            items[slot] = stack;
            menu.m_6199_(this);
        }

        @Override
        public void m_6596_() {
        }

        @Override
        public boolean m_6542_(Player player) {
            return true;
        }

        @Override
        public void m_6211_() {
            Arrays.fill(items, ItemStack.f_41583_);
        }
    }
}
