// Stand-in for the host class net.minecraft.world.entity.ai.attributes.Attribute: a plain replacement, not the original.
package net.minecraft.world.entity.ai.attributes;

/** A number an entity has (health, speed, damage...): its id, default and allowed range. */
public class Attribute {
    private final String id;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    /** The registry id, such as "minecraft:generic.attack_damage". */
    public String id() { return id; }

    public double getDefaultValue() { return defaultValue; }

    /** Clamps a computed value into the attribute's range. */
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() { return id; }
}
