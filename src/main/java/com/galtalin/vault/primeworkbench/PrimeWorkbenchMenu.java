/*
 * Runs a workbench menu in which the player picks one of five modes, synced to the client through
 * a DataSlot and, on the server, written into the block's MODE property. A button id and a click
 * on slot ids 0 to 4 both go through setModeFromPlayer, while other clicks go to the superclass.
 * The five slots sit on a new SimpleContainer for each menu, so nothing placed in them is shared
 * with other menus.
 */
package com.galtalin.vault.primeworkbench;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PrimeWorkbenchMenu extends AbstractContainerMenu {
   private static final int MODE_COUNT = 5;
   private final BlockPos pos;
   private final DataSlot modeData;
   private int mode;

   public PrimeWorkbenchMenu(int id, Inventory inv, FriendlyByteBuf buf) {
      // Reads the position first and then the mode, so whatever writes the buffer must use that
      // same order.
      this(id, inv, buf.m_130135_(), buf.m_130242_());
   }

   public PrimeWorkbenchMenu(int id, Inventory inv, BlockPos pos, int mode) {
      super(PrimeWorkbenchBootstrap.PRIME_WORKBENCH_MENU.get(), id);
      this.pos = pos;
      this.mode = clampMode(mode);
      SimpleContainer container = new SimpleContainer(5);
      this.m_38897_(new Slot(container, 0, 16, 20));
      this.m_38897_(new Slot(container, 1, 48, 20));
      this.m_38897_(new Slot(container, 2, 80, 20));
      this.m_38897_(new Slot(container, 3, 112, 20));
      this.m_38897_(new Slot(container, 4, 144, 20));
      // Both the synced read and write go through mode, so a value arriving from the other side is
      // clamped before it is stored.
      this.modeData = new DataSlot() {
         public int m_6501_() {
            return PrimeWorkbenchMenu.this.mode;
         }

         public void m_6422_(int value) {
            PrimeWorkbenchMenu.this.mode = PrimeWorkbenchMenu.clampMode(value);
         }
      };
      this.m_38895_(this.modeData);
   }

   public int getMode() {
      return this.modeData.m_6501_();
   }

   /**
    * Clamps into 0 to 4: -2 gives 0, 7 gives 4, and 3 stays 3.
    */
   private static int clampMode(int mode) {
      if (mode < 0) {
         return 0;
      } else {
         return mode >= MODE_COUNT ? MODE_COUNT - 1 : mode;
      }
   }

   public boolean m_6875_(Player player) {
      return true;
   }

   public ItemStack m_7648_(Player player, int index) {
      return ItemStack.f_41583_;
   }

   public boolean m_6366_(Player player, int id) {
      // Ids outside 0 to 4 return false and change nothing.
      if (id >= 0 && id < MODE_COUNT) {
         this.setModeFromPlayer(player, id);
         return true;
      } else {
         return false;
      }
   }

   public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
      // Slot ids 0 to 4 are the five mode slots, so clicking one picks that mode instead of going
      // through the superclass click handling.
      if (slotId >= 0 && slotId < MODE_COUNT) {
         this.setModeFromPlayer(player, slotId);
      } else {
         super.m_150399_(slotId, button, clickType, player);
      }
   }

   // Stores the chosen mode and, on the server, mirrors it into the block state.
   private void setModeFromPlayer(Player player, int mode) {
      this.mode = clampMode(mode);
      if (player != null) {
         Level level = player.m_9236_();
         if (level != null && !level.f_46443_) {
            BlockState state = level.m_8055_(this.pos);
            // The state is rewritten only while the block at pos is still the workbench, so a
            // replaced block is left alone.
            if (state != null && state.m_60734_() == PrimeWorkbenchBootstrap.PRIME_WORKBENCH.get()) {
               level.m_7731_(this.pos, (BlockState)state.m_61124_(PrimeWorkbenchBlock.MODE, this.mode), 3);
            }
         }
      }
   }
}
