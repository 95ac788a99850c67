/*
 * Shows a centred panel with one slot per StaffMode for the staff in the given hand. It draws the
 * selected mode, the hovered mode and each mode's cooldown from ClientStaffAbilityState. Clicking
 * a slot writes the choice into the held stack, tells the server and closes. The screen also
 * closes itself once the hand no longer holds a staff.
 */
package com.galtalin.vault.staff.gui;

import com.galtalin.vault.staff.StaffMode;
import com.galtalin.vault.staff.StaffUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class StaffAbilityScreen extends Screen {
    private static final int SLOT_SIZE = 42;
    private static final int SLOT_GAP = 8;
    private static final int ICON_SIZE = 42;

    private final InteractionHand hand;

    public StaffAbilityScreen(InteractionHand hand) {
        super(Component.m_237113_("Arctanian Staff"));
        this.hand = hand;
    }

    @Override
    public boolean m_7043_() {
        // Overrides the base answer with false.
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ItemStack stack = currentStack();
        if (!StaffUtil.isStaff(stack)) {
            close();
            return;
        }

        StaffMode selected = StaffAbilityUi.selectedMode(stack);
        // With four modes, the row is 4 × 42 + 3 × 8 = 192 wide. On a width of 320, that gives
        // left = (320 − 192) / 2 = 64.
        int totalWidth = StaffMode.values().length * SLOT_SIZE + (StaffMode.values().length - 1) * SLOT_GAP;
        int left = (this.f_96543_ - totalWidth) / 2;
        int top = this.f_96544_ / 2 - 10;
        int panelLeft = left - 14;
        int panelTop = top - 38;
        int panelRight = left + totalWidth + 14;
        int panelBottom = top + ICON_SIZE + 46;
        // The panel extends 14 past the slots on each side, 38 above them and 46 below the icons.
        // It is tinted with the selected mode's colour.
        StaffAbilityUi.drawSelectorPanel(graphics, panelLeft, panelTop, panelRight - panelLeft, panelBottom - panelTop, StaffAbilityUi.modeColor(selected));

        String title = "Arctanian Staff";
        graphics.m_280056_(this.f_96547_, title, (this.f_96543_ - this.f_96547_.m_92895_(title)) / 2, panelTop + 10, 0xFFE8F7FF, true);

        StaffMode hovered = null;
        for (StaffMode mode : StaffMode.values()) {
            // Slot i starts at left + i × 50. The half-open bounds mean a pixel on a gap belongs
            // to no slot.
            int slotLeft = left + mode.ordinal() * (SLOT_SIZE + SLOT_GAP);
            boolean hover = mouseX >= slotLeft && mouseX < slotLeft + SLOT_SIZE
                && mouseY >= top && mouseY < top + SLOT_SIZE;
            if (hover) {
                hovered = mode;
            }
            StaffAbilityUi.renderAbilitySlot(graphics, slotLeft, top, SLOT_SIZE, ICON_SIZE, mode, mode == selected, hover);
        }

        // The hovered mode takes priority over the selected one for the name and status lines.
        StaffMode display = hovered != null ? hovered : selected;
        String name = display.displayName();
        int cooldown = ClientStaffAbilityState.cooldownTicks(display);
        int nameColor = cooldown > 0 ? 0xFFFF6B6B : StaffAbilityUi.modeColor(display);
        graphics.m_280056_(this.f_96547_, name, (this.f_96543_ - this.f_96547_.m_92895_(name)) / 2, top + SLOT_SIZE + 12, nameColor, true);
        // Ticks are rounded up to whole seconds: 21 ticks give (21 + 19) / 20 = 2s, and 20 ticks
        // give 1s.
        String info = cooldown > 0 ? "Cooldown " + ((cooldown + 19) / 20) + "s" : display == selected ? "Selected" : "Ready";
        graphics.m_280056_(this.f_96547_, info, (this.f_96543_ - this.f_96547_.m_92895_(info)) / 2, top + SLOT_SIZE + 24, 0xFFB8C6D8, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled. Other buttons fall through to the base screen.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }

        ItemStack stack = currentStack();
        if (!StaffUtil.isStaff(stack)) {
            close();
            return true;
        }

        // This layout must match the one in m_88315_, or clicks land on different slots than the
        // ones drawn.
        int totalWidth = StaffMode.values().length * SLOT_SIZE + (StaffMode.values().length - 1) * SLOT_GAP;
        int left = (this.f_96543_ - totalWidth) / 2;
        int top = this.f_96544_ / 2 - 10;

        for (StaffMode mode : StaffMode.values()) {
            int slotLeft = left + mode.ordinal() * (SLOT_SIZE + SLOT_GAP);
            if (mouseX >= slotLeft && mouseX < slotLeft + SLOT_SIZE && mouseY >= top && mouseY < top + SLOT_SIZE) {
                // The mode ordinal is written into the local stack's tag under ArctanianStaffMode,
                // and the same ordinal is also sent to the server.
                stack.m_41784_().m_128405_("ArctanianStaffMode", mode.ordinal());
                StaffAbilityNetworking.sendModeSelect(hand, mode);
                close();
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    private ItemStack currentStack() {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no player this returns the empty stack, which fails isStaff and makes the caller
        // close the screen.
        return minecraft.f_91074_ == null ? ItemStack.f_41583_ : minecraft.f_91074_.m_21120_(hand);
    }

    private void close() {
        Minecraft.m_91087_().m_91152_(null);
    }
}
