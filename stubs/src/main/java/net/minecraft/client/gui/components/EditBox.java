// Stand-in for the host class net.minecraft.client.gui.components.EditBox: a one-line text field with a cursor, a length cap and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field with a cursor, a length cap and a change callback; Minecraft's EditBox
 * also has text selection, a text filter and clipboard shortcuts.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // setMaxLength: cuts the text when it is longer
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    // setValue
    public void m_94144_(String text) {
        String next = text == null ? "" : text;
        value = next.length() > maxLength ? next.substring(0, maxLength) : next;
        cursor = value.length();
        changed();
    }

    public String getValue() {
        return value;
    }

    // setResponder: called with the text after each change
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private void insert(String text) {
        String room = text;
        int free = maxLength - value.length();
        if (free <= 0) return;
        if (room.length() > free) room = room.substring(0, free);
        value = value.substring(0, cursor) + room + value.substring(cursor);
        cursor += room.length();
        changed();
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    // charTyped: a printable character goes in at the cursor
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!m_93696_() || !active) return false;
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insert(String.valueOf(codePoint));
        return true;
    }

    // keyPressed: editing and cursor keys
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !active) return false;
        // Only these six keys are handled; Minecraft's box also extends a selection with Shift and
        // supports Ctrl shortcuts such as select all, copy, paste and cut.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                cursor = Math.max(0, cursor - 1);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                cursor = Math.min(value.length(), cursor + 1);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                cursor = 0;
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                cursor = value.length();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    // renderWidget: the box and its text
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(x, y, x + width, y + height, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        // Draws the whole value with no cursor and no scrolling or clipping, unlike Minecraft's
        // box, which scrolls long text and draws a blinking cursor.
        graphics.m_280056_(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
    }
}
