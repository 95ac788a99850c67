/*
 * Tests Ryze's Ravager. A sneaking use flips the RyzesRavagerAbilityMode value between 0, shown as
 * Chain Beam, and 1, shown as Orb, without starting a use. In beam mode a held use damages up to
 * eight mobs in a chain every 10 ticks, ends itself after 120 ticks and starts a 100-tick
 * cooldown. In orb mode a long enough charge launches an orb whose pulses hit mobs within 4
 * blocks, with its own 140-tick cooldown. The client test renders frames, finds beam and orb
 * vertices by colour and the hotbar cooldown by its fill, and afterwards clears the orb renderer's
 * static lists by reflection.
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
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Ryze's Ravager, its two modes, the hotbar cooldown overlay and the orb and beam visuals. */
class RyzesRavagerTest {
    private static int nextSite = 1;

    private static synchronized double site() {
        return 640000.0 + 1000.0 * nextSite++;
    }

    private static Item ravager() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "ryzes_ravager"));
    }

    private static ServerPlayer wielder(double x) {
        ServerPlayer player = Host.player(x, 64, 0); // looks along +z
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ravager()));
        return player;
    }

    /**
     * Sneak is set only around the use, so later uses in the same test run unsneaked.
     */
    private static void toggle(Player player) {
        player.setShiftKeyDown(true);
        player.useItem(InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }

    @Test
    void sneakUseTogglesTheModeAndNamesIt() {
        ServerPlayer player = wielder(site());

        toggle(player);
        assertEquals(1, player.m_21205_().m_41783_().m_128451_("RyzesRavagerAbilityMode"));
        assertFalse(player.m_6117_(), "a toggle starts no use");
        toggle(player);
        assertEquals(0, player.m_21205_().m_41783_().m_128451_("RyzesRavagerAbilityMode"));

        List<String> shown = player.getActionBarMessages().stream().map(c -> c.getString()).toList();
        // The action bar shows one name per toggle, in order: Orb after switching to 1, Chain Beam
        // after switching back to 0.
        assertEquals(List.of("Orb", "Chain Beam"), shown);
    }

    @Test
    void theHeldBeamChainsThroughEightTargetsEveryTenTicksThenCoolsDown() {
        double x = site();
        ServerPlayer player = wielder(x);
        Mob[] line = new Mob[9];
        // Nine mobs at z = 10, 13, ..., 34, one more than the chain can reach.
        for (int i = 0; i < line.length; i++) line[i] = Host.mob(x, 64.5, 10 + 3 * i, 100); // centres 0.22 below the eye line

        player.useItem(InteractionHand.MAIN_HAND);
        // After 11 ticks one round has landed: 5.125 on the first mob, 4.25 on each of the next
        // seven links, and nothing on the ninth.
        Host.tick(11);
        assertEquals(100.0F - 5.125F, line[0].m_21223_(), 1e-4);
        for (int i = 1; i < 8; i++) assertEquals(100.0F - 4.25F, line[i].m_21223_(), 1e-4, "link " + i);
        assertEquals(100.0F, line[8].m_21223_(), "eight targets at most");

        // 121 ticks in all: the hold stopped at 120 and 11 rounds landed, so 11 × 5.125 = 56.375
        // and 11 × 4.25 = 46.75 are gone.
        Host.tick(110);
        assertFalse(player.m_6117_(), "the hold ends itself after 120 ticks");
        assertEquals(100.0F - 11 * 5.125F, line[0].m_21223_(), 1e-3);
        assertEquals(100.0F - 11 * 4.25F, line[7].m_21223_(), 1e-3);

        // A use straight after is refused because of the 100-tick cooldown; 100 ticks later it
        // starts again.
        player.useItem(InteractionHand.MAIN_HAND);
        assertFalse(player.m_6117_(), "100-tick beam cooldown");
        Host.tick(100);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(player.m_6117_());
    }

    @Test
    void aChargedReleaseInOrbModeSendsAnOrbThatPulsesWithinFourBlocks() {
        double x = site();
        ServerPlayer player = wielder(x);
        Mob near = Host.mob(x, 64, 6, 100);
        Mob far = Host.mob(x, 64, 30, 100);
        // A 2-tick beam use and release puts the beam on cooldown first, so the orb launch below
        // shows the two modes keep separate cooldowns.
        player.useItem(InteractionHand.MAIN_HAND);
        Host.tick(2);
        player.m_21253_(); // a beam cooldown, which the orb mode does not share
        toggle(player);

        player.useItem(InteractionHand.MAIN_HAND);
        Host.tick(30);
        player.m_21253_(); // releaseUsingItem: too short, no orb and no cooldown
        // 40 ticks is enough charge, so this release launches the orb.
        player.useItem(InteractionHand.MAIN_HAND);
        Host.tick(40);
        player.m_21253_();
        // 100 ticks let the pulses up to age 100 run. By the 1.75 + 0.14 × age reckoning, age 50
        // puts the orb at 8.75, 2.75 from near at z = 6, and age 60 at 10.15, 4.15 away, so five
        // pulses of 3.75 land. far at z = 30 lies past the 15.75 reached at age 100.
        Host.tick(100);

        // pulses at ages 10..100 from 1.75 ahead, 0.14 a tick: those of ages 10 to 50 reach z = 6
        assertEquals(100.0F - 5 * 3.75F, near.m_21223_(), 1e-4);
        assertEquals(100.0F, far.m_21223_());
        // The thrower keeps 20 although, by the same reckoning, the age-10 pulse is 3.15 ahead of
        // it, within 4, so pulses spare the thrower.
        assertEquals(20.0F, player.m_21223_());
        player.useItem(InteractionHand.MAIN_HAND);
        assertFalse(player.m_6117_(), "140-tick orb cooldown");
    }

    @Test
    void holdingTheOrbChargeToItsEndLaunchesTheOrb() {
        double x = site();
        ServerPlayer player = wielder(x);
        Mob near = Host.mob(x, 64, 6, 100);
        toggle(player);

        player.useItem(InteractionHand.MAIN_HAND);
        // 140 ticks is the whole charge: the use ends by itself and the orb launches without a
        // release, landing the same five pulses.
        Host.tick(140);
        assertFalse(player.m_6117_(), "the full hold ends the use");
        Host.tick(100);

        assertEquals(100.0F - 5 * 3.75F, near.m_21223_(), 1e-4);
        player.useItem(InteractionHand.MAIN_HAND);
        assertFalse(player.m_6117_(), "140-tick orb cooldown");
    }

    @Test
    void clientDrawsTheBeamToItsTargetTheOrbAndTheHotbarCooldown() {
        double x = site();
        ServerPlayer server = Host.player(x, 64, 0);
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, server.m_36316_());
        local.m_6034_(x, 64, 0);
        // The client's f_35977_ is set to 3 and the server inventory gets the ravager at index 3,
        // the slot the cooldown fill is measured over.
        local.m_150109_().f_35977_ = 3;
        server.m_150109_().m_6836_(3, new ItemStack(ravager()));
        Mob target = Host.DUMMY.m_20615_(level);
        // The target is at z = 10, straight ahead, so the beam's end can be checked in world z.
        target.m_6034_(x, 64.5, 10);
        level.m_7967_(target);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.join(level, local);
        try {
            local.useItem(InteractionHand.MAIN_HAND);
            minecraft.tick();
            minecraft.tick();
            FrameResult beamFrame = frame(minecraft);
            Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
            // Beam vertices are those coloured 170, 228, 255. Adding the camera's z gives world z,
            // which must come within 0.6 of the target at 10 and never reach 11.
            List<BufferBuilder.Vertex> beam = vertices(beamFrame.drawn(), 170, 228, 255);
            assertFalse(beam.isEmpty());
            assertTrue(beam.stream().anyMatch(v -> Math.abs(v.z + camera.f_82481_ - 10) < 0.6), "the beam reaches its target");
            assertTrue(beam.stream().allMatch(v -> v.z + camera.f_82481_ < 11), "and ends there");
            assertTrue(fills(beamFrame.gui()).isEmpty(), "no cooldown yet");

            local.m_21253_(); // an early release starts the 100-tick beam cooldown
            GuiGraphics gui = frame(minecraft).gui();
            // Slot left edge: half of m_85445_, minus 90, plus 20 per slot, plus 2. With m_85445_
            // = 320 and slot 3 that is 160 − 90 + 60 + 2 = 132. The top is 19 above m_85446_, and
            // a full 16 × 16 fill means the whole cooldown remains.
            int left = minecraft.getWindow().m_85445_() / 2 - 90 + 3 * 20 + 2;
            int top = minecraft.getWindow().m_85446_() - 19;
            assertEquals(List.of(List.of(left, top, left + 16, top + 16)), fills(gui), "a full 16-pixel fill over slot 3");

            toggle(local);
            // Switched to orb mode and charged for 40 client ticks, long enough for the release to
            // launch the orb, whose core rings are coloured 32, 136, 255.
            local.useItem(InteractionHand.MAIN_HAND);
            for (int i = 0; i < 40; i++) minecraft.tick();
            local.m_21253_();
            assertFalse(vertices(frame(minecraft).drawn(), 32, 136, 255).isEmpty(), "the orb's core rings");
        } finally {
            minecraft.leave();
            forgetClientVisuals();
        }
    }

    /** The client orb lives 5 s of wall clock: it is dropped here so that later tests' frames don't show it. */
    private static void forgetClientVisuals() {
        // Both static lists of RyzesRavagerClientOrbRenderer are emptied; a missing or renamed
        // field becomes an AssertionError, so the cleanup cannot fail silently.
        for (String list : List.of("ACTIVE", "ACTIVE_BEAMS")) {
            try {
                java.lang.reflect.Field field = RyzesRavagerClientOrbRenderer.class.getDeclaredField(list);
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static FrameResult frame(Minecraft minecraft) {
        // The size of the shared draw list before rendering marks where this frame's draws start.
        // The new part is copied so that later frames appending to the list cannot change the
        // result.
        int from = BufferUploader.drawn().size();
        Minecraft.Frame frame = minecraft.renderFrame(0.0F, 0, 0);
        List<BufferUploader.Draw> all = BufferUploader.drawn();
        return new FrameResult(frame.gui(), List.copyOf(all.subList(from, all.size())));
    }

    /**
     * Pairs a frame's GUI calls with the draws it added, so one render serves both the vertex and
     * the overlay checks.
     */
    private record FrameResult(GuiGraphics gui, List<BufferUploader.Draw> drawn) {
    }

    private static List<BufferBuilder.Vertex> vertices(List<BufferUploader.Draw> drawn, int red, int green, int blue) {
        // Flattens every draw's vertices and keeps those whose colour matches exactly.
        return drawn.stream().flatMap(d -> d.buffer().vertices().stream())
                .filter(v -> v.red == red && v.green == green && v.blue == blue).toList();
    }

    /** The half-white fills drawn over the hotbar, as x1, y1, x2, y2. */
    private static List<List<Integer>> fills(GuiGraphics gui) {
        // Fills are matched on the exact colour 0x7FFFFFFF, and each becomes a list, so a whole
        // result can be compared with List.of values.
        return gui.fills.stream().filter(f -> f.color() == 0x7FFFFFFF).map(f -> List.of(f.x1(), f.y1(), f.x2(), f.y2())).toList();
    }
}
