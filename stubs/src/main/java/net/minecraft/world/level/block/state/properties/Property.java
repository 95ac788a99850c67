// Stand-in for the host class net.minecraft.world.level.block.state.properties.Property: a plain replacement, not the original.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Objects;

/** A named block-state property with a fixed, ordered list of allowed values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** The allowed values, in order; the first one is the default of a fresh state definition. */
    public abstract List<T> getPossibleValues();

    /** The value as written in a state's text form ("north", "true", "3"). */
    public String getName(T value) {
        return String.valueOf(value).toLowerCase(java.util.Locale.ROOT);
    }

    public boolean accepts(Object value) {
        return valueClass.isInstance(value) && getPossibleValues().contains(value);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Property<?> property)) return false;
        return name.equals(property.name) && valueClass == property.valueClass
                && getPossibleValues().equals(property.getPossibleValues());
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, valueClass, getPossibleValues());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
