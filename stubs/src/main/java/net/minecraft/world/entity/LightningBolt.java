// Stand-in for the host class net.minecraft.world.entity.LightningBolt: a plain replacement, not the original.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * A lightning strike: whether it only shows (visual only) and how much it hurts (Forge). On its
 * first tick a real strike hurts the living entities within three blocks; it is gone after a few
 * ticks.
 */
public class LightningBolt extends Entity {
    private boolean visualOnly;
    private float damage = 5.0F;
    private int life = 3;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; } // setVisualOnly

    public boolean isVisualOnly() { return visualOnly; }

    /** Forge: the damage dealt to entities it strikes. */
    public void setDamage(float damage) { this.damage = damage; }

    public float getDamage() { return damage; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = m_9236_();
        if (f_19797_ == 1 && !visualOnly && damage > 0.0F && level != null && !level.f_46443_) {
            for (LivingEntity hit : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(3.0D, 3.0D, 3.0D), LivingEntity::m_6084_)) {
                hit.m_6469_(m_269291_().lightningBolt(), damage);
            }
        }
        if (--life <= 0) m_146870_();
    }
}
