// Stand-in for the host class net.minecraft.world.item.Tiers: a plain replacement, not the original.
package net.minecraft.world.item;

/** The vanilla tool tiers with their level, uses, speed and damage bonus. */
public enum Tiers implements Tier {
    WOOD(0, 59, 2.0F, 0.0F),
    STONE(1, 131, 4.0F, 1.0F),
    IRON(2, 250, 6.0F, 2.0F),
    DIAMOND(3, 1561, 8.0F, 3.0F),
    GOLD(0, 32, 12.0F, 0.0F),
    NETHERITE(4, 2031, 9.0F, 4.0F);

    private final int level;
    private final int uses;
    private final float speed;
    private final float damage;

    Tiers(int level, int uses, float speed, float damage) {
        this.level = level;
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
    }

    @Override
    public int m_6609_() {
        return uses;
    }

    @Override
    public float m_6624_() {
        return speed;
    }

    @Override
    public float m_6631_() {
        return damage;
    }

    @Override
    public int m_6604_() {
        return level;
    }
}
