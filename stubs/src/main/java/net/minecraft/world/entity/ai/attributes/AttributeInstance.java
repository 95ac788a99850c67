// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeInstance: a plain replacement, not the original.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** One entity's value of one attribute: a base value and the modifiers on it. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() { return attribute; }

    public void setBaseValue(double value) { this.baseValue = value; }

    // addPermanentModifier: a modifier with an id already present is refused, as the host does
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getId(), modifier);
    }

    /** Adds a modifier that the host removes again (an item's while it is held or worn). */
    public void addTransientModifier(AttributeModifier modifier) {
        m_22118_(modifier);
    }

    public void m_22120_(UUID id) { modifiers.remove(id); } // removeModifier(UUID)

    public AttributeModifier getModifier(UUID id) { return modifiers.get(id); }

    public Collection<AttributeModifier> getModifiers() { return Collections.unmodifiableCollection(modifiers.values()); }

    /** The value: base plus additions, then each multiply-base, then each multiply-total, clamped. */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) base += m.getAmount();
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.getAmount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0D + m.getAmount();
        }
        return attribute.sanitizeValue(value);
    }
}
