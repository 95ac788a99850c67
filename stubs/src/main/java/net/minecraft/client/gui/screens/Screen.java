// Stand-in for the host class net.minecraft.client.gui.screens.Screen: a GUI screen that keeps its widgets and routes mouse, key and char input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    // minecraft
    public Minecraft f_96541_;
    // width
    public int f_96543_;
    // height
    public int f_96544_;
    // font
    public Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private AbstractWidget dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen and builds it again from init(). */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.widgets.clear();
        this.focused = null;
        m_7856_();
    }

    // init
    protected void m_7856_() {
    }

    public void tick() {
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }

    // addRenderableWidget
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(widgets);
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    // render: draws every widget
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // renderBackground: darkens the whole screen
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    // mouseClicked: the first widget that takes the click gets the focus
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : widgets) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                setFocused(widget);
                if (button == 0) dragging = widget;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    // mouseReleased
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = null;
        return false;
    }

    // mouseDragged
    public boolean m_6370_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragging != null && button == 0;
    }

    // mouseScrolled
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    // keyPressed: Escape closes the screen when it allows it; other keys go to the focused widget
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            onClose();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    // charTyped
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    // shouldCloseOnEsc
    public boolean m_6913_() {
        return true;
    }

    // isPauseScreen
    public boolean m_7043_() {
        return true;
    }

    public void onClose() {
        f_96541_.m_91152_(null);
    }

    // hasControlDown (Cmd on macOS)
    public static boolean m_96637_() {
        Minecraft mc = Minecraft.m_91087_();
        if (Minecraft.f_91002_) return mc.isKeyHeld(GLFW.GLFW_KEY_LEFT_SUPER) || mc.isKeyHeld(GLFW.GLFW_KEY_RIGHT_SUPER);
        return mc.isKeyHeld(GLFW.GLFW_KEY_LEFT_CONTROL) || mc.isKeyHeld(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    // hasShiftDown
    public static boolean m_96638_() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.isKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT) || mc.isKeyHeld(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}
