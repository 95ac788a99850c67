// Stand-in for the host class net.minecraft.world.item.alchemy.Potion: a plain replacement, not the original.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;

/** A potion kind, known by name; the name is what a potion stack stores in its "Potion" tag. */
public class Potion {
    private static final Map<String, Potion> BY_NAME = new LinkedHashMap<>();

    private final String name;

    /** Creates the potion and makes it known under its name (as the potion registry would). */
    public Potion(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    // byName: null when no potion has the name
    public static Potion m_43489_(String name) {
        return BY_NAME.get(name);
    }

    /** The name the potion is stored under. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
