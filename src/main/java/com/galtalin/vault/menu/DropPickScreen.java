/*
 * Client screen for DropPickMenu that draws the vanilla 54-slot chest texture behind the menu's
 * slots, with the usual dimmed background and hover tooltips.
 */
package com.galtalin.vault.menu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class DropPickScreen extends AbstractContainerScreen<DropPickMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/gui/container/generic_54.png");

    public DropPickScreen(DropPickMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Six display rows plus the inventory, laid out as in DropPickMenu.
        this.f_97726_ = 176;
        this.f_97727_ = 222;
        // The inventory label sits 94 pixels above the bottom edge, at 222 - 94 = 128.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background dimming first, then the slots and items from the superclass, then the hovered
        // slot's tooltip on top.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The whole 176 by 222 region of the texture is drawn at the screen's top-left corner.
        graphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
    }
}
