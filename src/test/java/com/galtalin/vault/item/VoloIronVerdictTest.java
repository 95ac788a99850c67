package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class VoloIronVerdictTest {
    private static Item verdict() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "volos_iron_verdict"));
    }

    private static ServerPlayer holder(double x) {
        ServerPlayer player = Host.player(x, 64, 0.5); // yaw 0, pitch 0: looking along +Z
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(verdict()));
        player.setOnGround(true);
        return player;
    }

    /** Use launches the player backwards and stamps the token; the second use starts the 7 s / 140-tick cooldown. */
    @Test
    void useLaunchesBackwardsTwiceThenCoolsDown() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = holder(-42999.5);
        ItemStack stack = player.m_21205_();
        level.clearRecords();

        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(-2.15D, player.m_20184_().f_82481_, 1e-9);
        assertEquals(0.0D, player.m_20184_().f_82480_, 1e-9);
        assertTrue(stack.m_41783_().m_128454_("VoloIronVerdictSlamToken") > 0L);
        assertEquals(1, player.getPersistentData().m_128451_("AVLaunchFallArmed"));
        assertTrue(level.getParticles().stream().anyMatch(p -> p.options() == ParticleTypes.f_123810_ && p.count() == 18));

        player.m_20334_(0, 0, 0);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(-2.15D, player.m_20184_().f_82481_, 1e-9, "the second use still launches");
        long until = stack.m_41783_().m_128454_("VoloIronVerdictCooldownUntilMs");
        assertTrue(until > System.currentTimeMillis() + 6000 && until <= System.currentTimeMillis() + 7000);
        assertTrue(player.m_36335_().m_41519_(verdict()));

        // With the item cooldown gone, the stack's own deadline still refuses the use and restores it.
        player.m_36335_().m_41524_(verdict(), 0);
        player.m_20334_(0, 0, 0);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0.0D, player.m_20184_().f_82481_);
        assertTrue(player.m_36335_().m_41519_(verdict()));
    }

    /** The shared launch protection: the landing after a launch costs nothing, once; a fall-type hit is cancelled too. */
    @Test
    void launchLandingTakesNoFallDamageOnce() {
        ServerPlayer player = holder(-42899.5);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(!player.causeFall(20.0F));
        assertEquals(20.0F, player.m_21223_());
        assertEquals(0, player.getPersistentData().m_128451_("AVLaunchFallArmed"));
        player.causeFall(20.0F);
        assertEquals(3.0F, player.m_21223_(), "the next fall hurts again");

        player.m_21153_(20.0F);
        player.f_19802_ = 0; // the last hit's grace time over
        player.m_36335_().m_41524_(verdict(), 0);
        player.useItem(InteractionHand.MAIN_HAND);
        player.m_6469_(player.m_269291_().fall(), 6.0F);
        assertEquals(20.0F, player.m_21223_(), "LaunchFallProtectionEvents cancels the fall hit");
        assertEquals(0, player.getPersistentData().m_128451_("AVLaunchFallArmed"));
    }

    /** The player tick ends the protection after a short hop: left the ground, then 3 ground ticks past the first 10. */
    @Test
    void shortHopLandingDisarmsOnTheTick() {
        ServerPlayer player = holder(-42799.5);
        player.useItem(InteractionHand.MAIN_HAND);
        player.setOnGround(false);
        Host.tick(1);
        player.setOnGround(true);
        Host.tick(11);
        assertEquals(1, player.getPersistentData().m_128451_("AVLaunchFallArmed"), "not within the first 10 ticks");
        Host.tick(2);
        assertEquals(0, player.getPersistentData().m_128451_("AVLaunchFallArmed"));
        player.causeFall(20.0F);
        assertEquals(3.0F, player.m_21223_());
    }

    /** A hit while falling more than 2 blocks deals (fall - 2) x 2 more and resets the fall. */
    @Test
    void fallingStrikeDealsBonusDamage() {
        ServerPlayer player = holder(-42699.5);
        Mob still = Host.mob(-42699.5, 64, 2.5, 100);
        player.attack(still);
        float base = 100.0F - still.m_21223_();

        Mob struck = Host.mob(-42698.5, 64, 2.5, 100);
        player.f_19789_ = 7.0F;
        player.attack(struck);
        assertEquals(base + 10.0F, 100.0F - struck.m_21223_(), 1e-4);
        assertEquals(0.0F, player.f_19789_);
    }
}
