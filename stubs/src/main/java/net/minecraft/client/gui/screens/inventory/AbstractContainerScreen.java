// Stand-in for the host class net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a screen over a container menu, with its panel size and position.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    // menu
    public final T f_97732_;
    protected final Inventory playerInventory;
    protected final Component playerInventoryTitle;
    // imageWidth
    public int f_97726_ = 176;
    // imageHeight
    public int f_97727_ = 166;
    // titleLabelX
    public int f_97728_ = 8;
    // titleLabelY
    public int f_97729_ = 6;
    // inventoryLabelX
    public int f_97730_ = 8;
    // inventoryLabelY
    public int f_97731_;
    // leftPos
    public int f_97735_;
    // topPos
    public int f_97736_;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.playerInventory = playerInventory;
        this.playerInventoryTitle = Component.m_237115_("container.inventory");
        this.f_97731_ = this.f_97727_ - 94;
    }

    // init: centres the panel
    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    // render: background, widgets, the slots' items, then the two labels
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        for (Slot slot : f_97732_.f_38839_) {
            ItemStack stack = slot.m_7993_();
            if (!stack.m_41619_()) {
                graphics.m_280480_(stack, slot.f_40220_, slot.f_40221_);
                graphics.m_280370_(f_96547_, stack, slot.f_40220_, slot.f_40221_);
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /** The slot under the mouse, or null. */
    public Slot getSlotAt(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            double x = mouseX - f_97735_ - slot.f_40220_;
            double y = mouseY - f_97736_ - slot.f_40221_;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
        }
        return null;
    }

    // renderBg
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    // renderLabels
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, title, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, playerInventoryTitle, f_97730_, f_97731_, 0x404040, false);
    }

    // renderTooltip: the hovered slot's item name
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        Slot slot = getSlotAt(mouseX, mouseY);
        if (slot != null && !slot.m_7993_().m_41619_()) {
            graphics.renderTooltip(f_96547_, slot.m_7993_().m_41786_(), mouseX, mouseY);
        }
    }

    // isPauseScreen
    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Closing the screen closes the menu: on the client the player's open menu is its inventory again, and
     * the server closes its copy of the same menu.
     */
    @Override
    public void onClose() {
        if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_36096_ == f_97732_) {
            f_96541_.f_91074_.f_36096_ = f_96541_.f_91074_.f_36095_;
            ServerPlayer server = NetworkHooks.serverPlayerOfClient();
            if (server != null && server.f_36096_.f_38840_ == f_97732_.f_38840_) server.m_6915_();
        }
        super.onClose();
    }

    // keyPressed: Escape or the inventory key closes the container
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_E) {
            onClose();
            return true;
        }
        return false;
    }
}
