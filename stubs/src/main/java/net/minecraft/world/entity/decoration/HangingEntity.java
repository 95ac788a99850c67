// Stand-in for the host class net.minecraft.world.entity.decoration.HangingEntity: a plain replacement, not the original.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An entity hung on a block face (paintings, item frames). */
public abstract class HangingEntity extends Entity {
    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }
}
