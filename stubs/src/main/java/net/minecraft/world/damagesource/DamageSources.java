// Stand-in for the host class net.minecraft.world.damagesource.DamageSources: a plain replacement, not the original.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of the vanilla damage types. */
public class DamageSources {
    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); } // playerAttack

    public DamageSource m_269425_() { return new DamageSource(DamageTypes.MAGIC); } // magic

    // magic, under the second name the mod looks up by reflection
    public DamageSource m_269333_() { return m_269425_(); }

    // thrown(projectile, owner)
    public DamageSource m_269525_(Entity projectile, Entity owner) { return new DamageSource(DamageTypes.THROWN, projectile, owner); }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }

    public DamageSource fall() { return new DamageSource(DamageTypes.FALL); }

    public DamageSource inWall() { return new DamageSource(DamageTypes.f_268612_); }

    public DamageSource m_269093_() { return new DamageSource(DamageTypes.GENERIC); } // generic

    public DamageSource lightningBolt() { return new DamageSource(DamageTypes.LIGHTNING_BOLT); }

    // the host's lava and freezing damage
    public DamageSource lava() { return new DamageSource(DamageTypes.LAVA); }

    public DamageSource freeze() { return new DamageSource(DamageTypes.FREEZE); }
}
