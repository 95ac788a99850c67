// Stand-in for the host class net.minecraft.world.inventory.InventoryMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory screen, always open: craft result (0), 2x2 craft grid (1-4), armor
 * (5-8, helmet first), main inventory (9-35), hotbar (36-44), offhand (45). It has no menu type.
 */
public class InventoryMenu extends AbstractContainerMenu {
    // BLOCK_ATLAS
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");

    private final SimpleContainer craftSlots = new SimpleContainer(4);
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        m_38897_(new Slot(resultSlots, 0, 154, 28) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                m_38897_(new Slot(craftSlots, col + row * 2, 98 + col * 18, 18 + row * 18));
            }
        }
        // the player inventory keeps armor at 36-39 (boots first) and the offhand at 40
        for (int i = 0; i < 4; i++) {
            m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public int m_6641_() {
                    return 1;
                }
            });
        }
        addPlayerSlots(inventory);
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    // removed: the craft grid's items go back to the player
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        resultSlots.m_6211_();
        if (!player.m_9236_().f_46443_) {
            m_150411_(player, craftSlots);
        }
    }

    // quickMoveStack: main inventory and hotbar swap stacks; other slots go to the inventory
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMoveAroundPlayer(player, index, 9, false);
    }
}
