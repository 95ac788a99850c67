// Stand-in for the host class net.minecraft.world.level.block.state.StateDefinition: a plain replacement, not the original.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * The properties of one owner (a block) and every state they give. States are made lazily and
 * interned, so two states with the same values are the same object.
 */
public class StateDefinition<O, S> {
    /** Makes the state object for one combination of values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
    }

    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final Factory<O, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, Map<String, Property<?>> propertiesByName, Factory<O, S> factory) {
        this.owner = owner;
        this.propertiesByName = propertiesByName;
        this.factory = factory;
    }

    // any(): the state with every property at its first value
    public S m_61090_() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : propertiesByName.values()) {
            values.put(property, property.getPossibleValues().get(0));
        }
        return stateFor(values);
    }

    /** The interned state for exactly these values (every property of this definition). */
    public synchronized S stateFor(Map<Property<?>, Comparable<?>> values) {
        if (values.size() != propertiesByName.size()) {
            throw new IllegalArgumentException("State of " + owner + " needs values for " + propertiesByName.keySet());
        }
        Map<Property<?>, Comparable<?>> ordered = new LinkedHashMap<>();
        for (Property<?> property : propertiesByName.values()) {
            Comparable<?> value = values.get(property);
            if (!property.accepts(value)) {
                throw new IllegalArgumentException("Value " + value + " not allowed for " + property.getName() + " of " + owner);
            }
            ordered.put(property, value);
        }
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(ordered);
        S state = states.get(key);
        if (state == null) {
            state = factory.create(owner, key, this);
            states.put(key, state);
        }
        return state;
    }

    /** Collects the properties a block declares in createBlockStateDefinition. */
    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new TreeMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        // add(properties...)
        public Builder<O, S> m_61104_(Property<?>... added) {
            for (Property<?> property : added) {
                if (property == null) {
                    throw new IllegalArgumentException("Null property added to the state of " + owner);
                }
                Property<?> previous = properties.get(property.getName());
                if (previous != null && !previous.equals(property)) {
                    throw new IllegalArgumentException("Duplicate property name " + property.getName() + " on " + owner);
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, Collections.unmodifiableMap(new LinkedHashMap<>(properties)), factory);
        }
    }
}
