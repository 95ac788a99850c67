// Stand-in for the host class net.minecraft.world.item.Tier: a plain replacement, not the original.
package net.minecraft.world.item;

/** Material tier of a tool or weapon. */
public interface Tier {
    // getUses (durability)
    int m_6609_();

    // getAttackDamageBonus
    float m_6631_();
}
