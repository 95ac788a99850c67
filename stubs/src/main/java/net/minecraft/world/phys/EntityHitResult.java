// Stand-in for the host class net.minecraft.world.phys.EntityHitResult: a plain replacement, not the original.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A ray hit on an entity. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public Entity m_82443_() { return entity; } // getEntity

    @Override
    public Type m_6662_() { return Type.ENTITY; }
}
