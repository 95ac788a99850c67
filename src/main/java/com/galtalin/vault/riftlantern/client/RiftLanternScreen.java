/*
 * Draws and drives a client-side editor for the rift lantern held in one hand: a list of
 * MAX_POINTS slot rows, an open or closed indicator and three bottom buttons. Every draw and every
 * click re-reads the stack from the player's hand through currentStack. The selected row, the
 * typed draft name and the rename-focus flag live only in this screen. Clicks on rows select a
 * slot, make it active or enter rename mode, and key and character input edit the draft while
 * rename mode is on. Changes are applied to the local stack where the code does so and reported to
 * the server as numbered actions through send.
 */
package com.galtalin.vault.riftlantern.client;

import com.galtalin.vault.riftlantern.RiftLanternData;
import com.galtalin.vault.riftlantern.RiftLanternNetworking;
import com.galtalin.vault.riftlantern.RiftLanternRenameCommit;
import com.galtalin.vault.riftlantern.RiftLanternRenameHelper;
import com.galtalin.vault.riftlantern.RiftLanternRowNameHelper;
import com.galtalin.vault.riftlantern.RiftLanternScreenEditHelper;
import com.galtalin.vault.riftlantern.RiftLanternSlotSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class RiftLanternScreen extends Screen {
    private final InteractionHand hand;
    /**
     * Row that the bottom-button actions, renames and cleanName's default name all refer to.
     */
    private int selected;
    /**
     * Name being edited for the selected row; it is reloaded from the stack whenever a row is
     * chosen and trimmed by cleanName only when it is sent.
     */
    private String draftName;
    /**
     * True while keystrokes and typed characters go into draftName instead of the normal key
     * handling.
     */
    private boolean nameFocused = false;

    public RiftLanternScreen(ItemStack stack, InteractionHand hand) {
        super(Component.m_237113_("Arctanian Rift Lantern"));
        this.hand = hand;
        int active = RiftLanternData.active(stack);
        // A negative active index means there is no active slot, so the first row is selected
        // instead.
        this.selected = active >= 0 ? active : 0;
        this.draftName = RiftLanternData.pointName(stack, selected);
    }

    /**
     * The stack is fetched fresh on every call, so changes to the held item show up on the next
     * frame; with no player it returns ItemStack.f_41583_.
     */
    private ItemStack currentStack() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return ItemStack.f_41583_;
        return minecraft.f_91074_.m_21120_(hand);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // The panel is a fixed 286 by 208 box centred on the screen; the click handler repeats
        // these numbers, so a change must be made in both places.
        int width = 286;
        int height = 208;
        int x = (f_96543_ - width) / 2;
        int y = (f_96544_ - height) / 2;
        ItemStack stack = currentStack();
        int active = RiftLanternData.active(stack);
        boolean open = RiftLanternData.isOpen(stack);

        graphics.m_280509_(x, y, x + width, y + height, 0xDD07131B);
        border(graphics, x, y, width, height, 0xFF27DFFF);
        draw(graphics, "Arctanian Rift Lantern", x + 14, y + 10, 0xFF8AF7FF);
        draw(graphics, open ? "Rift: OPEN" : "Rift: closed", x + 182, y + 10, open ? 0xFF55FFFF : 0xFF7E8B92);

        for (int i = 0; i < RiftLanternData.MAX_POINTS; i++) {
            // Rows are 15 pixels tall on an 18-pixel pitch, leaving a 3-pixel gap; row 2, for
            // example, starts at y + 84.
            int rowY = y + 48 + i * 18;
            boolean hasPoint = RiftLanternData.hasPoint(stack, i);
            boolean isSelected = i == selected;
            // A slot is drawn as active only while the rift is open, even if the stack records it
            // as the active slot.
            boolean isActive = i == active && open;
            graphics.m_280509_(x + 12, rowY, x + 274, rowY + 15, isSelected ? 0xAA0D3D55 : 0x77202A31);
            border(graphics, x + 12, rowY, 262, 15, isActive ? 0xFF32FFFF : (isSelected ? 0xFF1FAFE0 : 0xFF35434B));
            // Filled slots show their stored name and empty ones a base name; rowLabel also
            // receives the selected row, the focus flag and the draft to shape the final text.
            draw(graphics, RiftLanternScreenEditHelper.rowLabel(i + 1 + ". " + (hasPoint ? RiftLanternData.pointName(stack, i) : RiftLanternRowNameHelper.baseName(stack, i, hasPoint)), i, selected, nameFocused, draftName), x + 18, rowY + 4, hasPoint ? 0xFFE8FFFF : 0xFF6E7B82);
            if (isActive) draw(graphics, "ACTIVE", x + 228, rowY + 4, 0xFF55FFFF);
            // Locked slots get an orange lock label at x + 156, drawn over the row.
            if (!RiftLanternSlotSystem.isUnlocked(stack, i)) draw(graphics, RiftLanternSlotSystem.lockLabel(i), x + 156, rowY + 4, 0xFFFFAA33);
        }

        // Bottom row
        button(graphics, x + 12, y + 180, 86, 14, "", mouseX, mouseY);
        button(graphics, x + 104, y + 180, 78, 14, "Clear Slot", mouseX, mouseY);
        button(graphics, x + 190, y + 180, 84, 14, "Close Rift", mouseX, mouseY);
        // Drawn over the blank button at the same spot, so this label is the one that shows.
        button(graphics, x + 12, y + 180, 86, 14, "Open Rift", mouseX, mouseY);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button, 0, is handled here; other buttons go to the default handling.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        int width = 286;
        int height = 208;
        int x = (f_96543_ - width) / 2;
        int y = (f_96544_ - height) / 2;
        ItemStack stack = currentStack();

        // If a name was previously being typed, commit it to the remembered slot
        // before this click is interpreted.
        RiftLanternRenameCommit.commitIfEditing(this, stack, selected, draftName);

        // Leave rename mode before processing the click
        if (nameFocused) {
            send(6, selected, draftName);
            nameFocused = false;
        }

        // The lower-left button sends action 4 for the selected slot and ends the click handling.
        if (inside(mouseX, mouseY, x + 12, y + 180, 86, 14)) {
            send(4, selected, draftName);
            return true;
        }

        for (int i = 0; i < RiftLanternData.MAX_POINTS; i++) {
            int rowY = y + 48 + i * 18;
            if (inside(mouseX, mouseY, x + 12, rowY, 262, 15)) {
                // A click on a locked row only sends action 5 for that row; the selection stays as
                // it is.
                if (!RiftLanternSlotSystem.isUnlocked(stack, i)) {
                    send(5, i, draftName);
                    return true;
                }
                // Double-click on a point slot: enable renaming that slot
                if (RiftLanternScreenEditHelper.isDoubleClick(this, i)) {
                    // The draft restarts from the stored name, so text typed for another row is
                    // not carried over.
                    selected = i;
                    draftName = RiftLanternData.pointName(stack, i);
                    nameFocused = true;
                    return true;
                }
                nameFocused = false;
                selected = i;
                draftName = RiftLanternData.pointName(stack, i);
                // Empty slots can be selected, but they are not made active and nothing is sent.
                if (!RiftLanternData.hasPoint(stack, i)) {
                    return true;
                }
                // The local stack is updated right away, before action 1 is sent.
                RiftLanternData.setActive(stack, i);
                send(1, i, draftName);
                return true;
            }
        }

        // Name box hit test; the result is overwritten right below
        nameFocused = inside(mouseX, mouseY, x + 12, y + 159, 262, 16);

        // Clicking outside the rows un-focuses the name (without committing)
        nameFocused = false;

        if (inside(mouseX, mouseY, x + 12, y + 180, 86, 14)) {
            RiftLanternData.setActive(stack, selected);
            CompoundTag point = RiftLanternData.pointTag(stack, selected);
            point.m_128379_("Set", true);
            point.m_128359_("Name", cleanName(draftName));
            send(0, selected, draftName);
            return true;
        }
        // Clear Slot empties the selected slot locally and sends action 3 with the current draft,
        // then resets the draft to the default name, for example "Rift Point 3" for slot 2.
        if (inside(mouseX, mouseY, x + 104, y + 180, 78, 14)) {
            RiftLanternData.clearPoint(stack, selected);
            send(3, selected, draftName);
            draftName = default_name(selected);
            return true;
        }
        // Close Rift marks the stack closed locally and sends action 2.
        if (inside(mouseX, mouseY, x + 190, y + 180, 84, 14)) {
            RiftLanternData.setOpen(stack, false);
            send(2, selected, draftName);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes the screen, even in rename mode, without committing the draft.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }
        // In rename mode every key is consumed, so no other key reaches the default handling while
        // typing.
        if (nameFocused) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                // Use the shared commit helper for consistent rename behaviour
                RiftLanternRenameCommit.commitIfEditing(this, currentStack(), selected, draftName);
                nameFocused = false;
                send(6, selected, draftName);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                // Removes one character; an empty draft stays empty.
                if (!draftName.isEmpty()) draftName = draftName.substring(0, draftName.length() - 1);
                send(6, selected, draftName);
                return true;
            }
            return true;
        }
        // Outside rename mode, Enter sends action 0 for the selected slot.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            send(0, selected, draftName);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!nameFocused) return super.m_5534_(character, modifiers);
        // Drafts stop at 32 characters, the same cap cleanName applies, and any further characters
        // are swallowed.
        if (draftName.length() >= 32) return true;
        // Control characters and the section sign, Minecraft's formatting-code marker, are
        // dropped.
        if (character < 32 || character == '§') return true;
        draftName += character;
        send(6, selected, draftName);
        return true;
    }

    /**
     * Packs the action code, the slot, the hand index and the cleaned name into one packet for the
     * server; action 6 returns before anything is sent.
     */
    private void send(int action, int slot, String name) {
        if (action == 6) return;
        if (action == 6) {
            RiftLanternRenameHelper.rename(currentStack(), slot, name);
        }
        // The hand travels as 1 for the off hand and 0 for the main hand.
        int handIndex = hand == InteractionHand.OFF_HAND ? 1 : 0;
        RiftLanternNetworking.sendToServer(new RiftLanternNetworking.RiftLanternGuiPacket(action, slot, handIndex, cleanName(name)));
    }

    private String cleanName(String name) {
        // A blank or null name falls back to the default for the selected row, not for the slot
        // passed to send; for example, "   " with row 0 selected gives "Rift Point 1".
        if (name == null || name.trim().isEmpty()) return default_name(selected);
        String out = name.trim();
        // Trimming comes first, then a 40-character name is cut to its first 32 characters.
        return out.length() > 32 ? out.substring(0, 32) : out;
    }

    private String default_name(int i) { return "Rift Point " + (i + 1); }
    private void close() { Minecraft.m_91087_().m_91152_(null); }

    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Left and top edges are inclusive and right and bottom edges exclusive, so two boxes that
        // only touch never both match one point.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private void draw(GuiGraphics graphics, String text, int x, int y, int color) {
        graphics.m_280056_(f_96547_, text, x, y, color, true);
    }

    /**
     * Draws a 1-pixel outline as four filled strips (top, bottom, left and right), all inside the
     * w by h box.
     */
    private void border(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, color);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private void button(GuiGraphics graphics, int x, int y, int w, int h, String label, int mouseX, int mouseY) {
        // Hover uses the same inside test as the click handler, so the highlight matches the area
        // a click checks.
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        graphics.m_280509_(x, y, x + w, y + h, hover ? 0xAA1B6B84 : 0xAA15313C);
        border(graphics, x, y, w, h, hover ? 0xFF58F7FF : 0xFF2089A3);
        draw(graphics, label, x + 6, y + 4, 0xFFE8FFFF);
    }
}
