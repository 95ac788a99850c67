// Stand-in for the host class net.minecraft.world.item.ArmorItem: a plain replacement, not the original.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * A wearable armor piece. Its durability, defense and knockback resistance come from its material
 * for its piece type; worn in its slot it adds armor (and knockback resistance) to the wearer.
 */
public class ArmorItem extends Item {
    protected final Type type;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.type = type;
        int defense = material.m_7366_(type);
        float knockbackResistance = material.m_6649_();
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.ARMOR, new AttributeModifier(type.modifierId, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        if (knockbackResistance > 0.0F) {
            builder.put(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(type.modifierId, "Armor knockback resistance", knockbackResistance, AttributeModifier.Operation.ADDITION));
        }
        this.defaultModifiers = builder.build();
    }

    // getType
    public Type m_266204_() {
        return type;
    }

    // getDefaultAttributeModifiers: only while worn in the piece's own slot
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == type.m_266308_() ? defaultModifiers : super.m_7167_(slot);
    }

    /** The four armor pieces and the slot each is worn in. */
    public enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;
        private final UUID modifierId;

        Type(EquipmentSlot slot) {
            this.slot = slot;
            // one fixed modifier id per piece, so wearing a piece again replaces its modifier
            this.modifierId = UUID.nameUUIDFromBytes(("armor:" + name()).getBytes(StandardCharsets.UTF_8));
        }

        // getSlot
        public EquipmentSlot m_266308_() {
            return slot;
        }
    }
}
