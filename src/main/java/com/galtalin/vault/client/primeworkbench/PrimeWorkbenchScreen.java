/*
 * Draws the container screen of the prime workbench menu. Its background texture is chosen from
 * the menu's mode each time the background is drawn, so a mode change in the menu shows on the
 * next frame with no other signal. The panel size matches the 176 by 166 textures.
 */
package com.galtalin.vault.client.primeworkbench;

import com.galtalin.vault.primeworkbench.PrimeWorkbenchMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Blits a per-mode background texture (mode 0 = crafting, mode 1 = smelting, mode 2 = anvil,
 * mode 3 = brewing, mode 4 = stonecutting) based on `menu.getMode()`.
 */
public class PrimeWorkbenchScreen extends AbstractContainerScreen<PrimeWorkbenchMenu> {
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

    public PrimeWorkbenchScreen(PrimeWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Sets the panel size to match the texture files, then the title label at (8, 6) and the
        // player inventory label at (8, 74), both relative to the panel corner.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = 74;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dimmed background goes first and tooltips go last, so the hovered-item tooltip draws
        // above the slots and items that the superclass renders in between.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Called by the superclass during rendering. It blits at the panel's top-left position,
        // which the superclass computes from the panel size set in the constructor.
        graphics.m_280218_(textureForMode(f_97732_.getMode()), f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }

    private static ResourceLocation textureForMode(int mode) {
        return switch (mode) {
            case 0 -> CRAFTING;
            case 1 -> SMELTING;
            case 2 -> ANVIL;
            case 3 -> BREWING;
            case 4 -> STONECUTTING;
            // Any mode outside 0 to 4 shows the crafting texture rather than failing.
            default -> CRAFTING;
        };
    }
}
