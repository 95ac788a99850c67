// Stand-in for the host class net.minecraft.client.gui.components.Button: a widget whose click calls its OnPress.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A widget whose left click runs its OnPress callback.
 */
public class Button extends AbstractWidget {
    // DEFAULT_NARRATION: narrates the button's own message
    public static final CreateNarration f_252438_ = message -> message;

    protected final OnPress onPress;
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = createNarration;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress();
    }

    public void onPress() {
        onPress.onPress(this);
    }

    // renderWidget: the label over the button
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only a flat grey or dark fill with no label; Minecraft's Button draws a textured
        // background with its centred message.
        graphics.m_280509_(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        Component narrate(Component message);
    }
}
