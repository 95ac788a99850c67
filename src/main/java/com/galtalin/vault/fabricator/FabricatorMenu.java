/*
 * Container menu for the fabricator screen. On the server it is built from the block entity; on
 * the client it is built from a position read off the open-screen buffer, with a null block entity
 * and a fresh 19-slot handler. Slots 0–17 are the 6×3 input grid, 18 is the result, 19–45 are the
 * player's main inventory and 46–54 the hotbar; m_7648_ depends on this order. Five data slots
 * carry selection, progress, power, building and batch count to fields the getters read. Screen
 * buttons arrive as ids that m_6366_ decodes into block entity calls.
 */
package com.galtalin.vault.fabricator;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class FabricatorMenu extends AbstractContainerMenu {

    /**
     * A button id minus its base gives the payload, so recipe index 42 is sent as 10000042 and
     * quantity 64 as 20000064.
     */
    public static final int RECIPE_BUTTON_BASE = 10000000;
    public static final int QUANTITY_BUTTON_BASE = 20000000;
    public static final int MAX_TYPED_QUANTITY = 9999;

    private final BlockPos pos;
    private final FabricatorBlockEntity be;
    private final ItemStackHandler handler;

    /**
     * Client-side copies written by the data slots; selected starts at -1 until the first value
     * arrives.
     */
    private int selected = -1;
    private int progress = 0;
    private int powered = 0;
    private int building = 0;
    private int craftBatches = 1;

    /**
     * Client path: be stays null, so m_6366_ returns false here and the getters use the synced
     * fields.
     */
    public FabricatorMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        this(id, inventory, data.m_130135_(), null);
    }

    public FabricatorMenu(int id, Inventory inventory, FabricatorBlockEntity be) {
        this(id, inventory, be.m_58899_(), be);
    }

    private FabricatorMenu(int id, Inventory inventory, BlockPos pos, FabricatorBlockEntity be) {
        super(FabricatorBootstrap.FABRICATOR_MENU.get(), id);
        this.pos = pos;
        this.be = be;
        // On the client this handler starts empty, and its slot contents arrive through normal
        // container slot syncing.
        this.handler = be != null ? be.items() : new ItemStackHandler(19);

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 6; column++) {
                // Machine inputs fill handler indices 0–17 row by row, starting top left.
                m_38897_(new SlotItemHandler(handler, row * 6 + column, 220 + column * 18, 218 + row * 18));
            }
        }

        // Result slot: kept off screen and take-only
        m_38897_(new SlotItemHandler(handler, 18, -1000, -1000) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public void m_142406_(Player player, ItemStack stack) {
                super.m_142406_(player, stack);
                if (be != null) be.sync();
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory index column + row*9 + 9 skips indices 0–8, the hotbar, which is added
                // last.
                m_38897_(new Slot(inventory, column + row * 9 + 9, 373 + column * 18, 218 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 373 + column * 18, 290));
        }

        addDataSlots();
    }

    private void addDataSlots() {
        // Each data slot reads the block entity on the server and stores the received value in its
        // field on the client; both sides must add them in the same order.
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                return be != null ? be.getSelectedRecipe() : selected;
            }

            @Override
            public void m_6422_(int value) {
                selected = value;
            }
        });
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                return be != null ? be.getProgress() : progress;
            }

            @Override
            public void m_6422_(int value) {
                progress = value;
            }
        });
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                // Power and building travel as 1 or 0.
                return be != null && be.isPowered() ? 1 : powered;
            }

            @Override
            public void m_6422_(int value) {
                powered = value;
            }
        });
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                return be != null && be.isBuilding() ? 1 : building;
            }

            @Override
            public void m_6422_(int value) {
                building = value;
            }
        });
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                return be != null ? be.getCraftBatches() : craftBatches;
            }

            @Override
            public void m_6422_(int value) {
                // Clamped to at least 1, so a synced 0 or negative value never yields a zero batch
                // count.
                craftBatches = Math.max(1, value);
            }
        });
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getSelectedRecipe() {
        return selected;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isPowered() {
        return powered != 0;
    }

    public boolean isBuilding() {
        return building != 0;
    }

    public int getCraftBatches() {
        return Math.max(1, craftBatches);
    }

    public ItemStack getMachineStack(int index) {
        return handler.getStackInSlot(index);
    }

    @Override
    public boolean m_6875_(Player player) {
        return player != null
                && player.m_9236_() != null
                && player.m_9236_().m_8055_(pos).m_60734_() == FabricatorBootstrap.FABRICATOR.get();
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (be == null) return false;

        if (id >= QUANTITY_BUTTON_BASE
                && id <= QUANTITY_BUTTON_BASE + MAX_TYPED_QUANTITY) {
            return be.setCraftQuantity(id - QUANTITY_BUTTON_BASE);
        }
        if (id >= RECIPE_BUTTON_BASE) {
            return be.selectRecipe(id - RECIPE_BUTTON_BASE);
        }
        if (id >= 1000 && id < 2000) {
            return be.selectRecipe(id - 1000);
        }
        if (id == 2000) {
            return be.adjustCraftBatches(-1);
        }
        if (id == 2001) {
            return be.adjustCraftBatches(1);
        }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= f_38839_.size()) {
            return ItemStack.f_41583_;
        }

        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack stored = stack.m_41777_();

        int machineSize = 19;
        if (index < machineSize) {
            if (!m_38903_(stack, machineSize, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, 18, false)) {
            return ItemStack.f_41583_;
        }

        // The merge shrinks the stack in place; an emptied slot is cleared, otherwise the slot is
        // marked changed.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return stored;
    }
}
