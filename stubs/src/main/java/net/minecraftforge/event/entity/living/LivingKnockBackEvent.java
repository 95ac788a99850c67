// Stand-in for the host class net.minecraftforge.event.entity.living.LivingKnockBackEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a living entity is about to be knocked back. */
@Cancelable
public class LivingKnockBackEvent extends LivingEvent {
    public LivingKnockBackEvent(LivingEntity entity) {
        super(entity);
    }
}
