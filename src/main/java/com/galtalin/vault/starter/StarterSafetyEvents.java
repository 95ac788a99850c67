/*
 * Voids player damage whose source id is "inWall" when any block touched by the player's slightly
 * enlarged bounding box is the phase corridor block. The attack handler cancels such damage early.
 * The hurt handler runs the same check at the later hurt stage, sets the amount to zero and
 * cancels.
 */
package com.galtalin.vault.starter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Cancels in-wall suffocation damage for players overlapping a phase corridor block. */
@Mod.EventBusSubscriber(modid = "arctanias_vault")
public final class StarterSafetyEvents {
    private StarterSafetyEvents() { }

    @SubscribeEvent
    public static void preventPhaseSuffocation(LivingAttackEvent event) {
        // Only players are checked; other living entities take the damage as usual.
        if (event.getEntity() instanceof Player player && isPhaseSuffocation(player, event.getSource().m_19385_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void preventLatePhaseSuffocation(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player && isPhaseSuffocation(player, event.getSource().m_19385_())) {
            // The amount is set to zero as well as cancelled, so that any handler still reading
            // the event sees no damage.
            event.setAmount(0F);
            event.setCanceled(true);
        }
    }

    private static boolean isPhaseSuffocation(Player player, String sourceName) {
        if (!"inWall".equals(sourceName)) return false;
        Level level = player.m_9236_();
        // Growing the box by 0.05 catches blocks the player only touches; for example, a minX of
        // exactly 1.0 becomes 0.95, whose floor, 0, brings block column 0 into the scan.
        AABB box = player.m_20191_().m_82377_(0.05D, 0.05D, 0.05D);
        int minX = (int) Math.floor(box.f_82288_);
        int minY = (int) Math.floor(box.f_82289_);
        int minZ = (int) Math.floor(box.f_82290_);
        int maxX = (int) Math.floor(box.f_82291_);
        int maxY = (int) Math.floor(box.f_82292_);
        int maxZ = (int) Math.floor(box.f_82293_);
        // The bounds are inclusive, and the scan returns at the first phase corridor block it
        // finds.
        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {
                    if (level.m_8055_(new BlockPos(x, y, z)).m_60734_() == StarterWeaponRegistration.PHASE_CORRIDOR) return true;
                }
            }
        }
        return false;
    }
}
