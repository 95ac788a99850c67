// Stand-in for the host class net.minecraft.world.phys.shapes.CollisionContext: a plain replacement, not the original.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who a collision shape is asked for: an entity, or nobody. */
public interface CollisionContext {
    Entity m_193113_(); // getEntity (null when no entity asks)

    /** The context of an entity (the host's factory, for the level's collision queries). */
    static CollisionContext of(Entity entity) {
        return new EntityContext(entity);
    }

    static CollisionContext empty() {
        return new EntityContext(null);
    }

    /** The one implementation; it declares getEntity itself, as the host's entity context does. */
    final class EntityContext implements CollisionContext {
        private final Entity entity;

        EntityContext(Entity entity) {
            this.entity = entity;
        }

        @Override
        public Entity m_193113_() { return entity; }
    }
}
