// Stand-in for the host class net.minecraft.world.item.ArmorMaterial: a plain replacement, not the original.
package net.minecraft.world.item;

/** Stats of an armor material per armor piece. */
public interface ArmorMaterial {
    // getDurabilityForType
    int m_266425_(ArmorItem.Type type);

    // getDefenseForType
    int m_7366_(ArmorItem.Type type);

    // getKnockbackResistance
    float m_6649_();
}
