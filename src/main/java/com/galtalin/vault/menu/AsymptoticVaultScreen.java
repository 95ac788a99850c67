/*
 * Client screen for AsymptoticVaultMenu that draws the six-row chest texture, a search box above
 * it and each entry's full count over the display slots. Every edit in the search box is sent to
 * the server, which refilters and resyncs the menu. While the box has focus, key and character
 * input go to it, so typing doesn't trigger inventory shortcuts.
 */
package com.galtalin.vault.menu;

import com.galtalin.vault.network.AsymptoticVaultSearchPacket;
import com.galtalin.vault.network.ModNetworking;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class AsymptoticVaultScreen extends AbstractContainerScreen<AsymptoticVaultMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/gui/container/generic_54.png");
    private EditBox searchBox;

    public AsymptoticVaultScreen(AsymptoticVaultMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 222;
        // The inventory label sits 94 pixels above the bottom edge: 222 - 94 = 128.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The box sits 16 pixels above the GUI's top edge, outside the texture. Its 64-character
        // limit matches the menu's server-side cap.
        this.searchBox = new EditBox(this.f_96547_, this.f_97735_ + 4, this.f_97736_ - 16, 168, 12, Component.m_237113_("Search"));
        this.searchBox.m_94199_(64);
        this.searchBox.m_94144_(((AsymptoticVaultMenu) this.f_97732_).getSearchQuery());
        // The responder is set after the initial value, so opening the screen sends nothing. After
        // that, every change, including each keystroke, sends one packet.
        this.searchBox.m_94151_(value -> ModNetworking.CHANNEL.sendToServer(new AsymptoticVaultSearchPacket(value)));
        m_142416_(this.searchBox);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Counts are drawn after super renders the items and before tooltips, so tooltips stay on
        // top.
        renderVaultCounts(graphics);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (this.searchBox != null && this.searchBox.m_93696_()) {
            if (this.searchBox.m_7933_(keyCode, scanCode, modifiers)) return true;
            // While the box has focus, any key other than 256 is swallowed even if the box ignores
            // it, so inventory shortcut keys can't act. Only 256 goes on to the default handling.
            if (keyCode != 256) return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (this.searchBox != null && this.searchBox.m_93696_()) {
            return this.searchBox.m_5534_(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
    }

    private void renderVaultCounts(GuiGraphics graphics) {
        // Turning depth off and shifting z by 400 puts the text above the item icons. The finally
        // block restores the pose and depth state even if drawing throws.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(0.0, 0.0, 400.0);
        try {
            for (int i = 0; i < 45; ++i) {
                long count = ((AsymptoticVaultMenu) this.f_97732_).getDisplayCount(i);
                // Counts of 0 and 1 are not drawn.
                if (count <= 1L) continue;
                int x = i % 9;
                int y = i / 9;
                String text = Long.toString(count);
                // Right-aligns the text to the slot's right edge. For slot 10 (column 1, row 1)
                // that edge is left + 8 + 18 + 17 = left + 43, and the text top is top + 18 + 18 +
                // 9 = top + 45.
                int drawX = this.f_97735_ + 8 + x * 18 + 17 - this.f_96547_.m_92895_(text);
                int drawY = this.f_97736_ + 18 + y * 18 + 9;
                graphics.m_280056_(this.f_96547_, text, drawX, drawY, 0xFFFFFF, true);
            }
        } finally {
            graphics.m_280168_().m_85849_();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }
}
