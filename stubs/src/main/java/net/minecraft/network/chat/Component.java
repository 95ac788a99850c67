// Stand-in for the host class net.minecraft.network.chat.Component: a plain replacement, not the original.
package net.minecraft.network.chat;

/** A piece of chat text: its own contents (literal or translatable), a style, and sibling parts. */
public interface Component {
    /** The plain text of this part and all siblings, in order, without styles. */
    String getString();

    Style getStyle();

    // literal
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    // translatable
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    // empty
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }
}
