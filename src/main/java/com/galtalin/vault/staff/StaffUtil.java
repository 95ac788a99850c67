/*
 * Helpers that recognise the staff item and pick the living entity a player is aiming at.
 * isHoldingStaff is what the rift silhouette uses to choose its viewers.
 */
package com.galtalin.vault.staff;

import com.galtalin.vault.registry.ModItems;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class StaffUtil {
    private StaffUtil() {
    }

    /**
     * True if the stack in either hand is the staff item.
     */
    public static boolean isHoldingStaff(LivingEntity entity) {
        return entity.m_21205_().m_150930_(ModItems.ARCTANIAN_STAFF.get())
                || entity.m_21206_().m_150930_(ModItems.ARCTANIAN_STAFF.get());
    }

    public static boolean isStaff(ItemStack stack) {
        return stack.m_150930_(ModItems.ARCTANIAN_STAFF.get());
    }

    /**
     * Casts a segment from the eye along the look direction for range blocks, for example 8, and
     * returns the first living entity it hits, or null if there is none.
     */
    public static LivingEntity getLookTarget(Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(range));

        // The candidate area is the player's box stretched along the whole look segment and grown
        // by 1.25. Entities outside it are never tested, even if the ray would reach them.
        AABB searchBox = player.m_20191_()
                .m_82369_(look.m_82490_(range))
                .m_82400_(1.25D);

        EntityHitResult hit = ProjectileUtil.m_37304_(
                player.m_9236_(),
                player,
                eye,
                end,
                searchBox,
                candidate -> candidate instanceof LivingEntity
                        && candidate.m_6084_()
                        && candidate != player
        );

        if (hit == null) {
            return null;
        }

        Entity entity = hit.m_82443_();
        return entity instanceof LivingEntity living ? living : null;
    }
}
