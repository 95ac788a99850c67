// Stand-in for the host class net.minecraft.world.inventory.AnvilMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The anvil: two inputs (0, 1) and a result (2); inventory is 3-38. The result joins two damaged
 * items of the same kind (2 levels); taking it costs those experience levels (free in creative)
 * and uses up the inputs.
 */
public class AnvilMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final Player player;
    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            m_6199_(this);
        }
    };
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final DataSlot cost = DataSlot.holding(0);

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.f_39287_);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId);
        this.access = access;
        this.player = inventory.f_35978_;
        m_38897_(new Slot(inputSlots, 0, 27, 47));
        m_38897_(new Slot(inputSlots, 1, 76, 47));
        m_38897_(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public boolean m_8010_(Player player) {
                return cost.m_6501_() > 0 && (player.m_150110_().f_35937_ || player.f_36078_ >= cost.m_6501_());
            }

            @Override
            public void m_142406_(Player player, ItemStack stack) {
                // Taking the result never damages the anvil block in this stub, unlike Minecraft,
                // where there is a chance outside creative mode that the anvil gets damaged or
                // breaks.
                if (!player.m_150110_().f_35937_) {
                    player.f_36078_ = Math.max(0, player.f_36078_ - cost.m_6501_());
                }
                inputSlots.m_6836_(0, ItemStack.f_41583_);
                inputSlots.m_6836_(1, ItemStack.f_41583_);
                cost.m_6422_(0);
                super.m_142406_(player, stack);
            }
        });
        addPlayerSlots(inventory);
        m_38895_(cost);
    }

    // slotsChanged
    @Override
    public void m_6199_(Container container) {
        if (container == inputSlots) {
            createResult();
        }
    }

    // createResult
    private void createResult() {
        ItemStack left = inputSlots.m_8020_(0);
        ItemStack right = inputSlots.m_8020_(1);
        int levels = 0;
        ItemStack result = left.m_41777_();
        if (left.m_41619_()) {
            result = ItemStack.f_41583_;
        } else {
            if (!right.m_41619_()) {
                if (!right.m_150930_(left.m_41720_()) || !left.m_41763_()) {
                    setResult(ItemStack.f_41583_, 0);
                    return;
                }
                int max = left.m_41776_();
                // Only joining two damaged items of the same kind is handled here at a fixed 2
                // levels, unlike Minecraft, whose anvil also renames, combines enchantments and
                // repairs with material items, each at its own cost.
                int remaining = (max - left.m_41773_()) + (max - right.m_41773_()) + max * 12 / 100;
                int damage = Math.max(0, max - remaining);
                if (damage < left.m_41773_()) {
                    result.m_41721_(damage);
                    levels += 2;
                }
            }
            if (levels == 0) {
                result = ItemStack.f_41583_;
            }
        }
        setResult(result, levels);
    }

    private void setResult(ItemStack result, int levels) {
        cost.m_6422_(levels);
        resultSlots.m_6836_(0, result);
        m_38946_();
    }

    @Override
    public boolean m_6875_(Player player) {
        return stillValidNear(access, player);
    }

    // removed: the inputs go back to the player
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        access.m_39292_((level, pos) -> m_150411_(player, inputSlots));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (slot.m_6657_() && !slot.m_8010_(player)) {
            return ItemStack.f_41583_;
        }
        return quickMoveWithPlayer(player, index, 3, 2);
    }
}
