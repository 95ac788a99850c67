// Stand-in for the host class net.minecraft.world.damagesource.DamageSource: a plain replacement, not the original.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** One cause of damage: its type, the entity that dealt it directly and the one behind it. */
public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        this.key = key;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> key, Entity entity) {
        this(key, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> key) {
        this(key, null, null);
    }

    public DamageType m_269533_() { return DamageTypes.type(key); } // type

    public String m_19385_() { return m_269533_().m_269073_(); } // getMsgId

    public Entity m_7639_() { return causingEntity; } // getEntity: who is behind the damage

    public Entity m_7640_() { return directEntity; } // getDirectEntity: what dealt it (an arrow, a thrown item)

    public boolean m_276093_(ResourceKey<DamageType> type) { return key.equals(type); } // is(ResourceKey)

    @Override
    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
