/*
 * Draws the staff ability HUD and shared GUI decorations. When the local player holds a staff in
 * either hand, renderHotbarStatus centres a row with one slot per StaffMode near the bottom of the
 * screen and highlights the mode stored on that stack. renderAbilitySlot takes each slot's active
 * and cooldown state from ClientStaffAbilityState. drawSelectorPanel and the border and colour
 * helpers are public so other screens can use the same look. ICONS and MODE_COLORS are indexed by
 * mode ordinal, so they must keep the same order as StaffMode.values() and have at least as many
 * entries.
 */
package com.galtalin.vault.staff.gui;

import com.galtalin.vault.staff.StaffMode;
import com.galtalin.vault.staff.StaffUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class StaffAbilityUi {
    /**
     * StaffModeSelectPacket keeps its own copy of this key; the two strings must stay equal, or
     * the server writes a mode the HUD never reads.
     */
    public static final String MODE_TAG = "ArctanianStaffMode";
    /**
     * One icon per mode in ordinal order; a mode without an entry makes renderAbilitySlot throw an
     * index error. Each texture is sampled as a 128x128 image.
     */
    private static final ResourceLocation[] ICONS = new ResourceLocation[] {
            new ResourceLocation("arctanias_vault", "textures/gui/staff/anti_grav_pulse.png"),
            new ResourceLocation("arctanias_vault", "textures/gui/staff/filament.png"),
            new ResourceLocation("arctanias_vault", "textures/gui/staff/rift_step.png"),
            new ResourceLocation("arctanias_vault", "textures/gui/staff/tactical_displacement.png")
    };
    /**
     * ARGB accents, also in ordinal order; callers usually replace the alpha byte with withAlpha.
     */
    private static final int[] MODE_COLORS = new int[] {
            0xFF58D7FF,
            0xFFFF65DB,
            0xFFA35BFF,
            0xFFFFCC45
    };

    private StaffAbilityUi() {}

    /**
     * Reads the integer stored under MODE_TAG and leaves range handling to StaffMode.byIndex.
     */
    public static StaffMode selectedMode(ItemStack stack) {
        return StaffMode.byIndex(stack.m_41784_().m_128451_(MODE_TAG));
    }

    public static void renderHotbarStatus(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        ItemStack main = minecraft.f_91074_.m_21205_();
        ItemStack off = minecraft.f_91074_.m_21206_();
        // The main hand wins when both hands hold a staff; the empty stack makes the next check
        // return when neither does.
        ItemStack staff = StaffUtil.isStaff(main) ? main : StaffUtil.isStaff(off) ? off : ItemStack.f_41583_;
        if (!StaffUtil.isStaff(staff)) return;

        StaffMode selected = selectedMode(staff);
        int slot = 16;
        int gap = 3;
        // For example, four modes give 4*16 + 3*3 = 73 pixels, so the row starts at (screenWidth -
        // 73) / 2.
        int totalWidth = StaffMode.values().length * slot + (StaffMode.values().length - 1) * gap;
        int x = (screenWidth - totalWidth) / 2;
        int y = screenHeight - 64;
        // The backing panel extends 5 pixels left and right, 4 above and 5 below the slots, and
        // the border outlines the same box (totalWidth + 10 by slot + 9).
        graphics.m_280509_(x - 5, y - 4, x + totalWidth + 5, y + slot + 5, 0x8A080A10);
        drawBorder(graphics, x - 5, y - 4, totalWidth + 10, slot + 9, 0x663A4556);

        for (StaffMode mode : StaffMode.values()) {
            int slotX = x + mode.ordinal() * (slot + gap);
            // Hotbar slots pass the slot size as the icon size, so the icon fills the slot, and
            // they are never drawn as hovered.
            renderAbilitySlot(graphics, slotX, y, slot, slot, mode, mode == selected, false);
        }
    }

    /**
     * Draws in layers: outer halo, fill, icon, optional cooldown overlay, then the inner border
     * last so it stays visible on top of the overlay.
     */
    public static void renderAbilitySlot(GuiGraphics graphics, int x, int y, int size, int iconSize, StaffMode mode, boolean selected, boolean hovered) {
        boolean active = ClientStaffAbilityState.isActive(mode);
        int cooldown = ClientStaffAbilityState.cooldownTicks(mode);
        int accent = modeColor(mode);
        int fill = active ? withAlpha(accent, 58) : 0xD0060910;
        // Border priority is active, then selected, then hovered, then idle; the active yellow
        // overrides the mode accent.
        int border = active ? 0xFFFFF27A : selected ? accent : hovered ? 0xFFEAF7FF : 0x88515B6E;

        // The slot is square; the icon is centred inside it
        int iconX = x + (size - iconSize) / 2;
        int iconY = y + (size - iconSize) / 2;
        // This one-pixel halo sits outside the slot and is faint unless the slot is selected,
        // active or hovered.
        drawBorder(graphics, x - 1, y - 1, size + 2, size + 2, selected || active || hovered ? withAlpha(border, 190) : 0x55242E3A);
        graphics.m_280509_(x, y, x + size, y + size, fill);
        graphics.m_280411_(ICONS[mode.ordinal()], iconX, iconY, iconSize, iconSize, 0, 0, 128, 128, 128, 128);

        if (cooldown > 0) {
            graphics.m_280509_(x, y, x + size, y + size, 0xA8000000);
            graphics.m_280509_(x + 1, y + 1, x + size - 1, y + size - 1, 0x443B4250);
            graphics.m_280509_(x + 2, y + size - 3, x + size - 2, y + size - 2, 0xFFFF4E68);

            String text = cooldownText(cooldown);
            Minecraft minecraft = Minecraft.m_91087_();
            int textWidth = minecraft.f_91062_.m_92895_(text);
            int textX = x + (size - textWidth) / 2;
            // Centres a 9-pixel-tall text line vertically in the slot.
            int textY = y + (size - 9) / 2;
            graphics.m_280056_(minecraft.f_91062_, text, textX, textY, 0xFFFFF0F0, true);
        }

        drawBorder(graphics, x, y, size, size, border);
    }

    /**
     * Rounds up to whole seconds, for example 21 ticks gives (21 + 19) / 20 = 2 and 20 ticks gives
     * 1. Values above 99 show as 99 so the text fits in a small slot.
     */
    private static String cooldownText(int ticks) {
        int seconds = Math.max(1, (ticks + 19) / 20);
        return seconds > 99 ? "99" : Integer.toString(seconds);
    }

    public static int modeColor(StaffMode mode) {
        return MODE_COLORS[mode.ordinal()];
    }

    /**
     * Replaces the top byte of rgb; alpha must be in 0..255, for example withAlpha(0xFF58D7FF, 58)
     * gives 0x3A58D7FF.
     */
    public static int withAlpha(int rgb, int alpha) {
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Layers a shadow offset by 3 pixels, the panel body, a top accent strip, faint scan lines,
     * tick marks, a crosshair with two reticles 5 pixels below centre, four corner brackets and
     * two borders.
     */
    public static void drawSelectorPanel(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        int shadow = 0x78000000;
        int panel = 0xEA060A12;
        int inner = 0x55111926;
        graphics.m_280509_(x + 3, y + 3, x + width + 3, y + height + 3, shadow);
        graphics.m_280509_(x, y, x + width, y + height, panel);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + 4, withAlpha(color, 92));
        graphics.m_280509_(x + 1, y + height - 3, x + width - 1, y + height - 1, inner);

        // Scan lines run every 7 pixels, inset 9 pixels from each side, from 12 pixels below the
        // top to 10 pixels above the bottom.
        for (int row = y + 12; row < y + height - 10; row += 7) {
            graphics.m_280509_(x + 9, row, x + width - 9, row + 1, 0x141E7B91);
        }
        for (int stripeX = x + 34; stripeX < x + width - 20; stripeX += 32) {
            graphics.m_280509_(stripeX, y + 8, stripeX + 1, y + 12, withAlpha(color, 60));
            graphics.m_280509_(stripeX, y + height - 12, stripeX + 1, y + height - 8, withAlpha(color, 45));
        }

        int centerX = x + width / 2;
        int centerY = y + height / 2 + 5;
        int crosshair = withAlpha(color, 32);
        graphics.m_280509_(centerX - 48, centerY, centerX + 48, centerY + 1, crosshair);
        graphics.m_280509_(centerX, centerY - 28, centerX + 1, centerY + 28, withAlpha(color, 26));
        drawReticle(graphics, centerX, centerY, 31, withAlpha(color, 50));
        drawReticle(graphics, centerX, centerY, 21, 0x332C3650);

        drawCornerBracket(graphics, x + 5, y + 5, 1, 1, color);
        drawCornerBracket(graphics, x + width - 6, y + 5, -1, 1, color);
        drawCornerBracket(graphics, x + 5, y + height - 6, 1, -1, color);
        drawCornerBracket(graphics, x + width - 6, y + height - 6, -1, -1, color);
        drawBorder(graphics, x, y, width, height, withAlpha(color, 170));
        drawBorder(graphics, x + 3, y + 3, width - 6, height - 6, 0x553A4556);
    }

    /**
     * Draws eight 10-pixel segments that form L-shaped corners of a square reaching radius pixels
     * from the centre in each direction.
     */
    private static void drawReticle(GuiGraphics graphics, int cx, int cy, int radius, int color) {
        graphics.m_280509_(cx - radius, cy - radius, cx - radius + 10, cy - radius + 1, color);
        graphics.m_280509_(cx - radius, cy - radius, cx - radius + 1, cy - radius + 10, color);
        graphics.m_280509_(cx + radius - 10, cy - radius, cx + radius, cy - radius + 1, color);
        graphics.m_280509_(cx + radius - 1, cy - radius, cx + radius, cy - radius + 10, color);
        graphics.m_280509_(cx - radius, cy + radius - 1, cx - radius + 10, cy + radius, color);
        graphics.m_280509_(cx - radius, cy + radius - 10, cx - radius + 1, cy + radius, color);
        graphics.m_280509_(cx + radius - 10, cy + radius - 1, cx + radius, cy + radius, color);
        graphics.m_280509_(cx + radius - 1, cy + radius - 10, cx + radius, cy + radius, color);
    }

    /**
     * sx and sy are +1 or -1 and point the arms inward from the given corner; for example, the
     * top-right bracket passes sx = -1, so its arm runs left. Each arm is 18 bright pixels, then a
     * 4-pixel gap and a 5-pixel dim dash.
     */
    private static void drawCornerBracket(GuiGraphics graphics, int x, int y, int sx, int sy, int color) {
        int bright = withAlpha(color, 185);
        int dim = withAlpha(color, 80);
        int len = 18;
        int gap = 4;
        fill(graphics, x, y, x + sx * len, y + sy, bright);
        fill(graphics, x, y, x + sx, y + sy * len, bright);
        fill(graphics, x + sx * (len + gap), y, x + sx * (len + gap + 5), y + sy, dim);
        fill(graphics, x, y + sy * (len + gap), x + sx, y + sy * (len + gap + 5), dim);
    }

    /**
     * Sorts the corners so that the negative directions from drawCornerBracket still give a
     * well-formed rectangle.
     */
    private static void fill(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        graphics.m_280509_(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color);
    }

    /**
     * Draws four one-pixel edges that lie inside the width by height box.
     */
    public static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }
}
