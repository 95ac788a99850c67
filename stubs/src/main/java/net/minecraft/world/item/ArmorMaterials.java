// Stand-in for the host class net.minecraft.world.item.ArmorMaterials: a plain replacement, not the original.
package net.minecraft.world.item;

/** Vanilla armor materials (only netherite is needed here). */
public enum ArmorMaterials implements ArmorMaterial {
    // durability multiplier 37; defense boots 3, leggings 6, chestplate 8, helmet 3; knockback resistance 0.1
    NETHERITE(37, new int[] {3, 6, 8, 3}, 0.1F);

    // base durability per piece, indexed like the defense array (boots, leggings, chestplate, helmet)
    private static final int[] HEALTH_PER_SLOT = {13, 15, 16, 11};

    private final int durabilityMultiplier;
    private final int[] defense;
    private final float knockbackResistance;

    ArmorMaterials(int durabilityMultiplier, int[] defense, float knockbackResistance) {
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.knockbackResistance = knockbackResistance;
    }

    private static int index(ArmorItem.Type type) {
        switch (type) {
            case BOOTS: return 0;
            case LEGGINGS: return 1;
            case CHESTPLATE: return 2;
            default: return 3;
        }
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return HEALTH_PER_SLOT[index(type)] * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return defense[index(type)];
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }
}
