// Stand-in for the host class net.minecraft.world.item.ArmorItem: a plain replacement, not the original.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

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
        HELMET(EquipmentSlot.HEAD, "845DB27C-C624-495F-8C9F-6020A9A58B6B"),
        CHESTPLATE(EquipmentSlot.CHEST, "D8499B04-0E66-4726-AB29-64469D734E0D"),
        LEGGINGS(EquipmentSlot.LEGS, "9F3D476D-C118-4544-8365-64846904B48E"),
        BOOTS(EquipmentSlot.FEET, "2AD3F246-FEE1-4E67-B886-69FD380BB150");

        private final EquipmentSlot slot;
        private final UUID modifierId;

        Type(EquipmentSlot slot, String modifierId) {
            this.slot = slot;
            this.modifierId = UUID.fromString(modifierId);
        }

        // getSlot
        public EquipmentSlot m_266308_() {
            return slot;
        }
    }
}
