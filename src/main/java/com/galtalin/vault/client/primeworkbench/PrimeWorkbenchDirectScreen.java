/*
 * Lets the player switch the prime workbench between five modes without a container menu. The
 * screen keeps the block position and a local mode from 0 to 4. Drawing centers the 176 by 166
 * texture for that mode. A left click on a tab updates the local mode and passes the position and
 * new mode to PrimeWorkbenchClientOnly.sendMode, so the texture changes at once and no reply is
 * awaited.
 */
package com.galtalin.vault.client.primeworkbench;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Standalone tab-picker screen for the prime workbench. It draws the texture of the
 * current mode and, when a tab is clicked, sends the new mode to the server via
 * `PrimeWorkbenchModePacket`.
 */
public class PrimeWorkbenchDirectScreen extends Screen {
    /**
     * Drawing and the tab hit test both use this panel size with the same centering formula, so
     * changing it moves the tabs too.
     */
    private static final int WIDTH = 176;
    private static final int HEIGHT = 166;

    private static final ResourceLocation CRAFTING =
        new ResourceLocation("arctanias_vault", "textures/gui/prime_workbench_crafting.png");
    private static final ResourceLocation SMELTING =
        new ResourceLocation("arctanias_vault", "textures/gui/prime_workbench_smelting.png");
    private static final ResourceLocation ANVIL =
        new ResourceLocation("arctanias_vault", "textures/gui/prime_workbench_anvil.png");
    private static final ResourceLocation BREWING =
        new ResourceLocation("arctanias_vault", "textures/gui/prime_workbench_brewing.png");
    private static final ResourceLocation STONECUTTING =
        new ResourceLocation("arctanias_vault", "textures/gui/prime_workbench_stonecutting.png");

    private final BlockPos pos;
    /**
     * Always 0 to 4, because the constructor clamps it and each click assigns 4 minus a tab index.
     */
    private int mode;

    public PrimeWorkbenchDirectScreen(int initialMode, BlockPos pos) {
        super(Component.m_237115_("menu.arctanias_vault.prime_workbench"));
        this.mode = clampMode(initialMode);
        this.pos = pos;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the mode texture, then the superclass draws its
        // widgets on top. With a 400-wide window, left is (400 - 176) / 2 = 112.
        this.m_280273_(graphics);
        int left = (this.f_96543_ - WIDTH) / 2;
        int top = (this.f_96544_ - HEIGHT) / 2;
        graphics.m_280218_(textureForMode(mode), left, top, 0, 0, WIDTH, HEIGHT);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Five tab hit areas in a row; the leftmost tab selects mode 4, the rightmost mode 0.
            int left = (this.f_96543_ - WIDTH) / 2;
            // The tab row starts 30 pixels below the panel top. Each tab is 29 wide and 23 tall,
            // with starts 33 apart, so at left 112 the first tab covers x 122 up to 151.
            int top = (this.f_96544_ - HEIGHT) / 2 + 30;
            int[] tabLeftXs = { left + 10, left + 43, left + 76, left + 109, left + 142 };
            for (int i = 0; i < tabLeftXs.length; i++) {
                int x = tabLeftXs[i];
                if (mouseX >= x && mouseX < x + 29 && mouseY >= top && mouseY < top + 23) {
                    int target = 4 - i;
                    this.mode = target;
                    PrimeWorkbenchClientOnly.sendMode(pos, target);
                    return true;
                }
            }
        }
        // Clicks with other buttons, or outside every tab, fall through to the default handling.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Keeps out-of-range starting values usable: -3 becomes 0 and 7 becomes 4.
     */
    private static int clampMode(int mode) {
        if (mode < 0) return 0;
        if (mode > 4) return 4;
        return mode;
    }

    private static ResourceLocation textureForMode(int mode) {
        return switch (mode) {
            case 0 -> CRAFTING;
            case 1 -> SMELTING;
            case 2 -> ANVIL;
            case 3 -> BREWING;
            case 4 -> STONECUTTING;
            default -> CRAFTING;
        };
    }
}
