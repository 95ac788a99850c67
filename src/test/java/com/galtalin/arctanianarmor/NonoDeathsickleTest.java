/*
 * Checks the Nono Deathsickle's throw. Holding use for a charge and then releasing spawns an item
 * display tagged as the afterimage, plays a sound and sets a cooldown. The afterimage flies along
 * +z through blocks and hits each mob on its path once for 8. It is gone after a flight of at most
 * 17 blocks, and it is removed early when its thrower dies or logs out. chargeAndRelease() drives
 * the use, the charge ticks and the release, and afterimages() finds the live tagged displays in a
 * box around the site.
 */
package com.galtalin.arctanianarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The Deathsickle's charged throw of a pass-through afterimage. */
class NonoDeathsickleTest {
    private static int nextSite = 1;

    private static synchronized double site() {
        return 610000.0 + 1000.0 * nextSite++;
    }

    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    private static ServerPlayer wielder(double x) {
        ServerPlayer player = Host.player(x, 64, 0); // looks along +z
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item("nono_deathsickle")));
        return player;
    }

    /**
     * Charge length is the number of server ticks between the use and the release.
     */
    private static void chargeAndRelease(ServerPlayer player, int ticks) {
        player.useItem(InteractionHand.MAIN_HAND);
        Host.tick(ticks);
        player.m_21253_(); // releaseUsingItem
    }

    private static List<Display.ItemDisplay> afterimages(ServerLevel level, double x) {
        // The box runs from z -5 to 40 around x, enough for a 17-block flight starting at z 0.
        // Only live displays carrying the tag are counted.
        return level.m_6443_(Display.ItemDisplay.class, new AABB(x - 5, 0, -5, x + 5, 128, 40),
                d -> d.m_6084_() && d.m_19880_().contains("galtalin_nono_deathsickle_afterimage"));
    }

    @Test
    void chargedReleaseThrowsAnAfterimageThroughWallsThatHitsEachTargetOnce() {
        double x = site();
        ServerLevel level = Host.overworld();
        ServerPlayer player = wielder(x);
        Mob near = Host.mob(x, 64, 5, 100);
        Mob behindWall = Host.mob(x, 64, 12, 100);
        Mob beyond = Host.mob(x, 64, 21, 100);
        // A block at z 9 stands between near (z 5) and behindWall (z 12).
        level.m_7731_(BlockPos.m_274561_(x, 65, 9), Blocks.f_50075_.m_49966_(), 3);
        // Clears the recorded sounds so the check below sees only this throw's.
        level.clearRecords();

        // 12 charge ticks are enough to throw; the 8 of the short-charge test are not.
        chargeAndRelease(player, 12);

        List<Display.ItemDisplay> shown = afterimages(level, x);
        assertEquals(1, shown.size());
        assertEquals(item("nono_deathsickle_afterimage"), shown.get(0).getItemStack().m_41720_());
        assertTrue(level.getSounds().stream().anyMatch(s -> s.sound() == SoundEvents.f_12520_));
        assertTrue(player.m_36335_().m_41519_(item("nono_deathsickle")));

        // Immunity is cleared before each of the 14 ticks, so a second hit on near would show.
        for (int i = 0; i < 14; i++) {
            near.f_19802_ = 0;
            behindWall.f_19802_ = 0;
            Host.tick(1);
        }
        assertEquals(92.0F, near.m_21223_(), 1e-4, "8 damage, once, though the path met it on two steps");
        assertEquals(92.0F, behindWall.m_21223_(), 1e-4);
        // beyond, at z 21, lies past the 17-block flight.
        assertEquals(100.0F, beyond.m_21223_(), "17 blocks of flight at most");
        assertEquals(20.0F, player.m_21223_());
        assertTrue(afterimages(level, x).isEmpty(), "the afterimage is gone after its flight");

        // 14 + 16 = 30 ticks after the release, the cooldown has run out.
        Host.tick(16);
        assertFalse(player.m_36335_().m_41519_(item("nono_deathsickle")), "30-tick cooldown");
    }

    @Test
    void aShortChargeThrowsNothingAndCostsNoCooldown() {
        double x = site();
        ServerPlayer player = wielder(x);

        // 8 ticks of charge give no afterimage and spend no cooldown.
        chargeAndRelease(player, 8);

        assertTrue(afterimages(Host.overworld(), x).isEmpty());
        assertFalse(player.m_36335_().m_41519_(item("nono_deathsickle")));
    }

    @Test
    void theAfterimageVanishesWhenItsThrowerDies() {
        double x = site();
        ServerPlayer player = wielder(x);
        chargeAndRelease(player, 10);
        Host.tick(2);
        assertEquals(1, afterimages(Host.overworld(), x).size());

        // A 100-point hit kills the thrower; one tick later the afterimage is gone.
        player.m_6469_(player.m_269291_().m_269425_(), 100.0F);
        Host.tick(1);

        assertTrue(afterimages(Host.overworld(), x).isEmpty());
    }

    @Test
    void theAfterimageVanishesWhenItsThrowerLogsOut() {
        double x = site();
        ServerPlayer player = wielder(x);
        chargeAndRelease(player, 10);
        Host.tick(2);

        // The player is removed through the player list with no tick in between, and the
        // afterimage is already gone.
        Host.server().m_6846_().remove(player);

        assertTrue(afterimages(Host.overworld(), x).isEmpty());
    }
}
