// Stand-in for the host class net.minecraft.client.gui.Font: measures text with a fixed glyph advance (no glyphs are drawn).
package net.minecraft.client.gui;

public class Font {
    /** Advance of one glyph (5 px wide plus 1 px spacing); a space is narrower. */
    public static final int GLYPH_ADVANCE = 6;
    public static final int SPACE_ADVANCE = 4;

    // width: formatting codes (§x) take no room
    public int m_92895_(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += c == ' ' ? SPACE_ADVANCE : GLYPH_ADVANCE;
        }
        return width;
    }
}
