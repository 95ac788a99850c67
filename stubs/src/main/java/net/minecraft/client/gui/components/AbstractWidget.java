// Stand-in for the host class net.minecraft.client.gui.components.AbstractWidget: a rectangle on a screen that draws itself and takes input.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A minimal widget: one rectangle with visibility, active and focus flags that draws itself
 * through its subclass and takes left clicks.
 */
public abstract class AbstractWidget {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible = true;
    public boolean active = true;
    protected Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    // render
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    // renderWidget
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    // mouseClicked: a left click inside an active widget is taken
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // A click only runs onClick here; Minecraft's widget also plays its button click sound
        // first.
        onClick(mouseX, mouseY);
        return true;
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    // keyPressed
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    // charTyped
    public boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    // isFocused
    public boolean m_93696_() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
