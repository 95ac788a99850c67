// Stand-in for the host class net.minecraft.network.chat.Style: a plain replacement, not the original.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** The look of a piece of text: colour, the five format flags and a click action. Immutable. */
public final class Style {
    // EMPTY
    public static final Style f_131099_ = new Style(null, false, false, false, false, false, null);

    /**
     * The colour is a plain RGB Integer here, where Minecraft's Style holds a TextColor, and hover
     * event, insertion and font are not held at all, so equals and hashCode ignore them.
     */
    private final Integer color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;
    private final ClickEvent clickEvent;

    private Style(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                  boolean obfuscated, ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
    }

    /** The RGB colour, or null when unset. */
    public Integer getColor() {
        return color;
    }

    // withClickEvent
    public Style m_131142_(ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event);
    }

    /** A colour replaces the colour, a format sets its flag, RESET clears everything. */
    public Style applyFormat(ChatFormatting format) {
        switch (format) {
            case BOLD: return new Style(color, true, italic, underlined, strikethrough, obfuscated, clickEvent);
            case ITALIC: return new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent);
            case UNDERLINE: return new Style(color, bold, italic, true, strikethrough, obfuscated, clickEvent);
            case STRIKETHROUGH: return new Style(color, bold, italic, underlined, true, obfuscated, clickEvent);
            case OBFUSCATED: return new Style(color, bold, italic, underlined, strikethrough, true, clickEvent);
            case RESET: return f_131099_;
            default: return new Style(format.getColor(), bold, italic, underlined, strikethrough, obfuscated, clickEvent);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.bold == bold && s.italic == italic
                && s.underlined == underlined && s.strikethrough == strikethrough && s.obfuscated == obfuscated
                && java.util.Objects.equals(s.clickEvent, clickEvent);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + ", bold=" + bold
                + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough
                + ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent + "}";
    }
}
