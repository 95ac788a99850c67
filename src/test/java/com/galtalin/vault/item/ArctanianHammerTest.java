/*
 * Drives the hammer on the host server. A main-hand use writes a slam token into the stack's tag,
 * and a tick after the 400 ms delay applies the slam. A guard shared with other weapons decides
 * which entities the slam may touch. Each test places its player and mobs at its own far x, so
 * entities from different tests never share a slam radius. Timing rests on real sleeps rather than
 * tick counts, so every sleep must stay above the 400 ms delay.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ArctanianHammerTest {
    private static Item hammer() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "arctanian_hammer"));
    }

    /** Right-click cancels the use, stamps the token, and 400 ms later the slam hits what stands in front. */
    @Test
    void rightClickSlamsLivingTargetsInFront() throws Exception {
        ServerLevel level = Host.overworld();
        ServerPlayer player = Host.player(-21000.5, 64, 0.5); // yaw 0: facing +Z
        ItemStack stack = new ItemStack(hammer());
        assertTrue(stack.m_41720_() instanceof AxeItem);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        Mob front = Host.mob(-21000.5, 64, 4.5, 20);
        Mob far = Host.mob(-21000.5, 64, 10.5, 20);     // 9 blocks from the centre: outside the 7-block circle
        ArmorStand stand = new ArmorStand(level, -21001.5, 64, 2.5);
        level.m_7967_(stand);
        // Clears what the level has recorded so far, so the particle check at the end only sees
        // particles made by this slam.
        level.clearRecords();
        Host.tick(1); // warm: the check below must come well within 400 ms of the click

        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(stack.m_41783_().m_128454_("ArctanianHammerSlamToken") > 0L);
        Host.tick(1);
        assertEquals(20.0F, front.m_21223_(), "not before 400 ms");

        // 450 ms clears the 400 ms delay with a 50 ms margin; the queued slam then runs on the
        // following tick.
        Thread.sleep(450);
        Host.tick(1);
        // The slam costs the front mob exactly 1 health, 20 down to 19. The far mob, 9 blocks out,
        // keeps its 20, and the armour stand is not moved.
        assertEquals(19.0F, front.m_21223_());
        assertEquals(0.48D, front.m_20184_().f_82480_, 1e-9);
        assertTrue(front.m_20184_().f_82481_ > 2.0D, "pushed away along +Z");
        assertTrue(front.f_19864_ && front.f_19812_);
        assertEquals(20.0F, far.m_21223_());
        assertEquals(0.0D, stand.m_20184_().f_82480_);
        assertTrue(player.m_36335_().m_41519_(hammer()), "140-tick item cooldown");
        // Removing the token makes the next check meaningful: if the click made during the
        // cooldown posted anything, the token would be back.
        stack.m_41783_().m_128473_("ArctanianHammerSlamToken");
        player.useItem(InteractionHand.MAIN_HAND);
        assertFalse(stack.m_41783_().m_128441_("ArctanianHammerSlamToken"), "a click while cooling down posts no event");
        assertTrue(level.getParticles().stream().anyMatch(p ->
                "arctanias_vault:hammer_ashfall_trace".equals(String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(p.options().m_6012_())))));
    }

    /** The 7 s gate: a second slam within it queues but hits nothing. */
    @Test
    void secondSlamWithinSevenSecondsDoesNothing() throws Exception {
        ServerPlayer player = Host.player(-21100.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(hammer()));
        Mob front = Host.mob(-21100.5, 64, 3.5, 20);
        player.useItem(InteractionHand.MAIN_HAND);
        Thread.sleep(450);
        Host.tick(1);
        // Resetting the grace time and clearing the item cooldown leaves only the 7 s gate to stop
        // the second slam. Without these two steps the test could pass for another reason.
        front.f_19802_ = 0; // the hit's grace time over
        player.m_36335_().m_41524_(hammer(), 0);
        player.useItem(InteractionHand.MAIN_HAND);
        Thread.sleep(450);
        Host.tick(1);
        // Still 19: one point from the first slam and none from the second, which fell inside the
        // 7 s.
        assertEquals(19.0F, front.m_21223_());
    }

    /** The guard the hammer and other weapons share: armour stands, NPC-like types and non-living things are spared. */
    @Test
    void targetGuardSparesArmourStandsAndNpcs() {
        ServerLevel level = Host.overworld();
        assertFalse(HammerImpactTargetGuard.isValidImpactTarget(new ArmorStand(level, 0, 0, 0)));
        assertFalse(HammerImpactTargetGuard.isValidImpactTarget("not an entity"));
        assertTrue(HammerImpactTargetGuard.isValidImpactTarget(Host.mob(-21200, 64, 0, 20)));
        // A throwaway Mob subclass registered under an easy_npc id. It carries no other marking,
        // so the assertion ties the refusal to its type id.
        Mob npc = new EntityType<Mob>("easy_npc:npc", 0.6F, 1.8F,
                (type, l) -> new Mob(type, l) { }).m_20615_(level);
        assertFalse(HammerImpactTargetGuard.isValidImpactTarget(npc));
    }
}
