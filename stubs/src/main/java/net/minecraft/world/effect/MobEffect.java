// Stand-in for the host class net.minecraft.world.effect.MobEffect: a plain replacement, not the original.
package net.minecraft.world.effect;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * A kind of status effect, known by its id. An effect may carry one attribute modifier, scaled by
 * (amplifier + 1), that is on the entity while the effect is.
 */
public class MobEffect {
    private final String id;
    private final Attribute attribute;
    private final UUID modifierId;
    private final double amountPerLevel;
    private final AttributeModifier.Operation operation;

    public MobEffect(String id) {
        this(id, null, 0.0D, null);
    }

    public MobEffect(String id, Attribute attribute, double amountPerLevel, AttributeModifier.Operation operation) {
        this.id = id;
        this.attribute = attribute;
        // One fixed modifier id per effect, made from the effect's id.
        this.modifierId = UUID.nameUUIDFromBytes(("effect:" + id).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.amountPerLevel = amountPerLevel;
        this.operation = operation;
    }

    /** The registry id, such as "minecraft:slow_falling". */
    public String id() { return id; }

    /** Puts this effect's attribute modifier on the entity (when the effect starts or changes). */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        if (attribute == null) return;
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) return;
        instance.m_22120_(modifierId);
        instance.m_22118_(new AttributeModifier(modifierId, id + " " + amplifier, amountPerLevel * (amplifier + 1), operation));
    }

    /** Takes this effect's attribute modifier off (when the effect ends or is removed). */
    public void removeAttributeModifiers(LivingEntity entity) {
        if (attribute == null) return;
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) instance.m_22120_(modifierId);
    }

    @Override
    public String toString() { return id; }
}
