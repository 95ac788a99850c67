// Stand-in for the host class net.minecraft.server.level.TicketType: a plain replacement, not the original.
package net.minecraft.server.level;

import java.util.Comparator;

/** A kind of chunk-loading ticket: a name and how its values compare. */
public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    private TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    // create(name, comparator)
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    @Override
    public String toString() {
        return name;
    }
}
