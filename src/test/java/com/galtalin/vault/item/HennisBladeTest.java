/*
 * Checks the Hennis blade through a player who holds it. A first use starts a storm, which is kept
 * as game-time stamps in the player's persistent data. Later uses during the storm strike the
 * target with a bolt, but only on a tick schedule. The server tick damps the holder's motion and
 * ends the storm on a landing, which also sets a cooldown. Each test places its player far out on
 * the x axis so that bolts and mobs from different tests stay apart.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class HennisBladeTest {
    private static Item blade() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "hennis_blade"));
    }

    /**
     * Builds a player at the given x with a fresh blade in the main hand. The z of 0.5 and yaw 0
     * put a mob at z 6.5 straight ahead.
     */
    private static ServerPlayer holder(double x) {
        ServerPlayer player = Host.player(x, 64, 0.5); // yaw 0: facing +Z
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(blade()));
        return player;
    }

    /** Use starts the storm; a use during it, once 8 ticks have passed, throws a bolt at the target. */
    @Test
    void useStartsStormThenThrowsBolts() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = holder(-40999.5);
        // The mob stands 6 blocks ahead and starts at 40 health, so any bolt hit shows as a drop
        // from 40.
        Mob target = Host.mob(-40999.5, 64, 6.5, 40);
        long now = level.m_46467_();

        player.useItem(InteractionHand.MAIN_HAND);
        CompoundTag data = player.getPersistentData();
        // The storm ends at now + 1000 and the fall protection lasts 220 ticks longer, to now +
        // 1220. The 1000-tick effect is the one the landing removes in the next test.
        assertEquals(now + 1000, data.m_128454_("HennisBladeStormEnd"));
        assertEquals(now + 1220, data.m_128454_("HennisBladeFallProtectUntil"));
        assertEquals(400, player.getEffect(MobEffects.f_19620_).getDuration());
        assertEquals(1000, player.getEffect(MobEffects.f_19591_).getDuration());
        assertEquals(0.05D, player.m_20184_().f_82480_, 1e-9);
        // Nine visual-only bolts fall in a 20-block box around the player when the storm starts.
        // The isVisualOnly filter leaves out any real bolt.
        assertEquals(9, level.m_6443_(LightningBolt.class, new AABB(-41010, 60, -10, -40990, 70, 10), LightningBolt::isVisualOnly).size());

        // A use right after the start comes before the next-bolt tick and does nothing. After 8
        // ticks the same use hits for 8 (40 to 32) and gives the target an effect at amplifier 1.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(40.0F, target.m_21223_(), "no bolt before the next-bolt tick");
        Host.tick(8);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(32.0F, target.m_21223_());
        assertEquals(1, target.getEffect(MobEffects.f_19597_).getAmplifier());
        assertEquals(now + 1000, data.m_128454_("HennisBladeStormEnd"), "a bolt does not restart the storm");
    }

    /** The tick damps and pins motion; after 400 ticks a landing ends the storm with the 180-tick cooldown. */
    @Test
    void stormTickDampsThenLandingEndsIt() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = holder(-40899.5);
        Host.tick(1); // a storm started at game time 0 counts as none
        player.useItem(InteractionHand.MAIN_HAND);
        long start = player.getPersistentData().m_128454_("HennisBladeStormStart");
        // Motion x of 1.0 and a fall distance of 5 are set so the tick's work can be seen. One
        // tick scales x to 0.86, forces y to 0.05 and clears the fall distance.
        player.m_20334_(1.0D, 0.5D, 0.0D);
        player.f_19789_ = 5.0F;
        Host.tick(1);
        assertEquals(0.86D, player.m_20184_().f_82479_, 1e-9, "damped once a tick");
        assertEquals(0.05D, player.m_20184_().f_82480_, 1e-9);
        assertEquals(0.0F, player.f_19789_);

        player.setOnGround(true);
        // Counting from the use, 1 tick above plus these 398 make 399, so the landing is still
        // ignored. The next tick makes 400 and ends the storm.
        Host.tick(398);
        assertTrue(player.hasEffect(MobEffects.f_19591_), "no landing before 400 ticks");
        Host.tick(1);
        CompoundTag data = player.getPersistentData();
        long age = level.m_46467_() - start;
        assertFalse(player.hasEffect(MobEffects.f_19591_));
        assertEquals(0L, data.m_128454_("HennisBladeStormEnd"));
        // start + age is the current game time, so the stored cooldown ends 180 ticks after the
        // landing tick. The vanilla item cooldown is set as well.
        assertEquals(start + age + 180, data.m_128454_("HennisBladeCooldownUntil"));
        assertTrue(player.m_36335_().m_41519_(blade()));

        // Clearing only the item cooldown leaves the persistent stamp in place, and that stamp
        // alone must refuse a new storm.
        player.m_36335_().m_41524_(blade(), 0);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0L, data.m_128454_("HennisBladeStormEnd"), "no new storm while cooling down");
    }
}
