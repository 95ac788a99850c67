/*
 * Checks the Draconian. A use sets the cooldown at once and, after a delay on the wall clock,
 * sends a crescent that hits a mob in its path once for 8 and replaces that mob's motion. The
 * client draws the crescent only within a time window. Kills written on the blade as
 * DraconianKills raise the player's other hits. Because the slash runs on real time,
 * tickThroughTheSlash pairs each server tick with a 50 ms sleep, and the client test sleeps
 * between frames. Each test draws its own x from site() so its mobs stay apart.
 */
package com.galtalin.arctanianarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The Draconian's right-click crescent (server hit, client slash) and its kill scaling. */
class DraconianTest {
    private static int nextSite = 1;

    /**
     * Sites start at 141000 and step 1000 per call.
     */
    private static synchronized double site() {
        return 140000.0 + 1000.0 * nextSite++;
    }

    private static Item draconian() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "draconian"));
    }

    /** A player at x, 64, 0 looking along +z with the Draconian in the main hand. */
    private static ServerPlayer wielder(double x) {
        ServerPlayer player = Host.player(x, 64, 0);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(draconian()));
        return player;
    }

    /** The slash runs on the wall clock: server ticks 50 ms apart for about 1.3 s. */
    private static void tickThroughTheSlash() throws InterruptedException {
        // 26 steps of 50 ms cover about 1.3 s. That runs past the crescent's start at 260 ms and
        // through its whole flight.
        for (int i = 0; i < 26; i++) {
            Thread.sleep(50L);
            Host.tick(1);
        }
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    void rightClickCoolsDownAndSendsACrescentThatHitsWhatItMeetsOnceForEight() throws InterruptedException {
        double x = site();
        ServerPlayer player = wielder(x);
        // ahead stands 4 blocks along the look direction. aside is 2.5 blocks to the side at the
        // same depth and must be missed.
        Mob ahead = Host.mob(x, 64, 4, 100);
        Mob aside = Host.mob(x + 2.5, 64, 4, 100);

        assertEquals(InteractionResult.CONSUME, player.useItem(InteractionHand.MAIN_HAND));
        // The use itself sets the cooldown, before any crescent exists.
        assertTrue(player.m_36335_().m_41519_(draconian()));
        Host.tick(1);
        assertEquals(100.0F, ahead.m_21223_(), "the crescent comes out 260 ms later");

        tickThroughTheSlash();

        // 100 - 92 = 8, a single hit.
        assertEquals(92.0F, ahead.m_21223_(), 1e-4);
        assertEquals(100.0F, aside.m_21223_());
        // driven forward: the motion is replaced by (0, 0.34, 2.35), not added to the hit's knockback
        Vec3 motion = ahead.m_20184_();
        assertEquals(0.0, motion.f_82479_, 1e-6);
        assertEquals(0.34, motion.f_82480_, 1e-6);
        assertEquals(2.35, motion.f_82481_, 1e-6);
        assertTrue(ahead.f_19864_);

        // 1 + 26 + 40 = 67 ticks after the use, past the 60-tick cooldown.
        Host.tick(40);
        assertFalse(player.m_36335_().m_41519_(draconian()), "60-tick cooldown");
    }

    @Test
    void clientDrawsTheCrescentForItsLifetime() throws InterruptedException {
        double x = site();
        ServerPlayer server = Host.player(x, 64, 0);
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, server.m_36316_());
        local.m_6034_(x, 64, 0);
        server.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(draconian()));
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.join(level, local);
        try {
            local.useItem(InteractionHand.MAIN_HAND);
            // The client sets its own cooldown on the use.
            assertTrue(local.m_36335_().m_41519_(draconian()));
            assertTrue(crescent(minecraft).isEmpty(), "180 ms before it shows");

            // At 500 ms the crescent is showing.
            Thread.sleep(500L);
            List<BufferBuilder.Vertex> drawn = crescent(minecraft);
            // three layers of 18, 14 and 20 quads
            assertEquals(4 * (18 + 14 + 20), drawn.size());
            // The player looks along +z, so a vertex at z > 0 lies ahead of it.
            assertTrue(drawn.stream().allMatch(v -> v.z > 0.0), "in front of the player");

            // 500 + 700 = 1200 ms, beyond the 850 ms lifetime.
            Thread.sleep(700L);
            assertTrue(crescent(minecraft).isEmpty(), "gone after 850 ms");
        } finally {
            minecraft.leave();
        }
    }

    /** One frame; the vertices of the batch carrying the crescent's outer colour (198, 70, 255). */
    private static List<BufferBuilder.Vertex> crescent(Minecraft minecraft) {
        // Only the draws added by this render are searched, as in a single-frame slice.
        int from = BufferUploader.drawn().size();
        minecraft.renderFrame(0.0F, 0, 0);
        List<BufferUploader.Draw> all = BufferUploader.drawn();
        return all.subList(from, all.size()).stream()
                .filter(d -> d.buffer().vertices().stream().anyMatch(v -> v.red == 198 && v.green == 70 && v.blue == 255))
                .flatMap(d -> d.buffer().vertices().stream()).toList();
    }

    @Test
    void killsAreCountedOnTheBladeAndScaleItsOtherHits() {
        double x = site();
        ServerPlayer player = wielder(x);
        // victim starts at 4, so a 5-point player hit kills it and counts one kill.
        Mob victim = Host.mob(x + 1, 64, 0, 4);
        Mob target = Host.mob(x - 1, 64, 0, 100);

        victim.m_6469_(player.m_269291_().m_269075_(player), 5.0F);
        ItemStack blade = player.m_21205_();
        assertEquals(1, blade.m_41783_().m_128451_("DraconianKills"));

        // Sets the count to 10 directly on the blade's tag.
        blade.m_41783_().m_128405_("DraconianKills", 10);
        // The 2 passed in is not what lands: the hit comes out as 7 + 10 / 3 = 7 + 3 = 10 with
        // integer division, which leaves 90.
        target.m_6469_(player.m_269291_().m_269075_(player), 2.0F);
        // 7 + 10 / 3
        assertEquals(90.0F, target.m_21223_(), 1e-4);
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    void scalingSparesTheCrescentsEightCapsAtFourteenAndFollowsTheOffHand() {
        double x = site();
        ServerPlayer player = Host.player(x, 64, 0);
        ItemStack blade = new ItemStack(draconian());
        // 40 kills are written before the blade goes to the off hand, where the scaling still
        // reads them.
        blade.m_41784_().m_128405_("DraconianKills", 40);
        player.m_8061_(EquipmentSlot.OFFHAND, blade);
        Mob a = Host.mob(x + 1, 64, 0, 100);
        Mob b = Host.mob(x - 1, 64, 0, 100);
        Mob c = Host.mob(x, 64, 1, 100);

        // A hit of exactly 8, the crescent's damage, stays 8 and leaves 92.
        a.m_6469_(player.m_269291_().m_269075_(player), 8.0F);
        // 40 / 3 = 13 is capped at 7, so the hit of 30 becomes 7 + 7 = 14, and b ends at 86.
        b.m_6469_(player.m_269291_().m_269075_(player), 30.0F);
        // c is hit by a source built from itself, with no player behind it, so its 3 stays
        // unscaled.
        c.m_6469_(c.m_269291_().m_269425_(), 3.0F);

        assertEquals(92.0F, a.m_21223_(), 1e-4);
        assertEquals(86.0F, b.m_21223_(), 1e-4, "7 + min(7, 40 / 3)");
        assertEquals(97.0F, c.m_21223_(), 1e-4, "no player behind it");
    }

    @Test
    void aClickWhileCoolingDownSendsNoCrescent() throws InterruptedException {
        double x = site();
        ServerPlayer player = wielder(x);
        // A 100-tick cooldown is set before any use.
        player.m_36335_().m_41524_(draconian(), 100);
        Mob ahead = Host.mob(x, 64, 4, 100);

        // the item's own refusal, as another caller than the host's click would meet it
        assertEquals(InteractionResult.FAIL,
                draconian().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND).m_19089_());
        // The host's click is made as well, and the slash window is ticked through, so any
        // crescent would have reached ahead.
        player.useItem(InteractionHand.MAIN_HAND);
        tickThroughTheSlash();

        assertEquals(100.0F, ahead.m_21223_());
    }
}
