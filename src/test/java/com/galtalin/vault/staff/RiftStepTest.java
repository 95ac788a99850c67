/*
 * Drives one Rift Step cast end to end with a server player and a client joined as that player.
 * The test casts, then checks the particles, the rift end kept in persistent data and the hidden,
 * pass-through state. Server ticks, client frames and client ticks then show the caster unharmed,
 * untargeted and unable to fight or break, walking through one wall and stopping before a second.
 * Running the remaining ticks up to the stored end checks that all of this is undone and the
 * cooldown is written. ClientRiftState is static client state, so the finally block resets it
 * whatever the outcome.
 */
package com.galtalin.vault.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.registry.ModParticles;
import com.mojang.authlib.GameProfile;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Rift Step from the cast through the client's input to the end and the cooldown. */
class RiftStepTest {
    /**
     * The half-block x puts the caster in the middle of column 31000, the same column as the wall
     * blocks placed below, so walking along z runs into them.
     */
    private static final double X = 31000.5;

    /** Player-skin batches drawn by one new frame (the buffer source keeps every earlier frame's batches). */
    private static long skins(Minecraft mc) {
        // Batches are matched against the render type for the default wide player skin by
        // identity, so only the player model is counted and not other draws.
        RenderType skin = RenderType.m_234338_(new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"));
        // Earlier frames' batches stay in the shared list, so only the entries after this index
        // belong to the new frame.
        int before = mc.m_91269_().m_110104_().drawn().size();
        List<MultiBufferSource.Batch> all = mc.renderFrame(0F, 0, 0).buffers().drawn();
        return all.subList(before, all.size()).stream().filter(b -> b.type() == skin).count();
    }

    /** The portal, the hidden fast caster that cannot fight or break and is not hurt or targeted, the moves through a wall up to bedrock, the end. */
    @Test
    void riftStepRunsAndRestores() {
        ServerPlayer player = ArctanianStaffTest.caster(X, 2);
        ServerLevel level = Host.overworld();
        // The lower block of the wall at z 1, between the caster's start at z 0.5 and the second
        // wall at z 3.
        BlockPos wall = new BlockPos(31000, 64, 1);
        // Both walls are two blocks high, at y 64 and 65, so a player-sized body cannot step over
        // either one.
        for (int y = 64; y <= 65; y++) {
            level.m_7731_(new BlockPos(31000, y, 1), Blocks.f_50075_.m_49966_(), 3);
            level.m_7731_(new BlockPos(31000, y, 3), Blocks.f_50752_.m_49966_(), 3);
        }
        // The mob stands 8 blocks along z, targets the caster and paths toward it, so the test can
        // see the cast clear both the target and the path.
        Mob mob = Host.mob(X, 64, 8.5, 20);
        mob.m_6710_(player);
        mob.m_21573_().moveTo(player.m_20183_());
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
        // The profile reuses the server player's UUID and name, which ties the local player to the
        // caster for the client-side checks.
        LocalPlayer local = new LocalPlayer(clientLevel, new GameProfile(player.m_20148_(), player.m_6302_()));
        mc.join(clientLevel, local);
        try {
            // Records are cleared so that the exact particle count below covers only this cast.
            level.clearRecords();
            // The rift lasts 100 ticks from the cast; a cast at game time 1000 stores an end of
            // 1100.
            long end = level.m_46467_() + 100;
            player.useItem(InteractionHand.MAIN_HAND);
            assertEquals(64 + 24, level.getParticles().stream().filter(p -> p.options() == ModParticles.RIFT.get()).count());
            assertEquals(end, player.getPersistentData().m_128454_("GaltalinStaffRiftEnd"));
            assertTrue(player.isInvisible() && player.f_19794_);
            assertEquals(ArctaniasVaultConfig.RIFT_STEP_SPEED_AMPLIFIER.get(), player.getEffect(MobEffects.f_19596_).getAmplifier());
            assertTrue(ClientRiftState.isActive());

            // One server tick lets the caster's own tick and the mob's AI run, so the pass-through
            // flag and the dropped target must survive them.
            Host.tick(1);
            assertTrue(player.f_19794_, "set again after the player's own tick");
            assertNull(mob.m_5448_());
            assertTrue(mob.m_21573_().isDone());
            // Targeting the caster again checks that the target is refused, not just cleared once.
            mob.m_6710_(player);
            assertNull(mob.m_5448_(), "not targeted");
            assertFalse(player.m_6469_(player.m_269291_().m_269425_(), 4.0F));
            assertEquals(20.0F, player.m_21223_());
            assertFalse(player.attack(mob));
            assertEquals(20.0F, mob.m_21223_());
            assertEquals("You cannot attack inside the rift.", ArctanianStaffTest.actionBar(player));
            assertFalse(player.gameMode.destroyBlock(wall));

            // The item-render count is taken before a first-person frame; if it is unchanged
            // afterwards, no held item was drawn.
            int before = mc.m_91291_().rendered().size();
            mc.renderFrame(0F, 0, 0);
            assertEquals(before, mc.m_91291_().rendered().size(), "no hand item");
            mc.f_91066_.setCameraType(CameraType.THIRD_PERSON_BACK);
            assertEquals(0, skins(mc), "no player model");
            mc.f_91066_.setCameraType(CameraType.FIRST_PERSON);

            // Forward is held for ten client ticks; the expected z is 0.5 + 6 × 0.34 = 2.54,
            // beyond the wall at z 1 and before the block at z 3.
            int forward = mc.f_91066_.f_92085_.getKey();
            mc.pressKey(forward, true);
            for (int i = 0; i < 10; i++) mc.tick();
            mc.pressKey(forward, false);
            assertEquals(0.5 + 6 * 0.34, player.m_20189_(), 1e-6, "through the iron wall, stopped short of bedrock");
            // The wall is still standing, so passing through it did not break it.
            assertSame(Blocks.f_50075_, level.m_8055_(wall).m_60734_());

            // The test ticks exactly the rest of the way to the stored end, so the end is handled
            // on that tick.
            Host.tick((int) (end - level.m_46467_()));
            assertFalse(player.isInvisible() || player.f_19794_);
            assertFalse(ClientRiftState.isActive());
            // The cooldown runs 240 ticks from the rift's end, not from the cast: an end of 1100
            // gives 1340.
            assertEquals(end + 240, player.getPersistentData().m_128454_("ArctanianStaffCooldown_RIFT_STEP"));
            assertTrue(player.m_6469_(player.m_269291_().m_269425_(), 4.0F));
            mc.renderFrame(0F, 0, 0);
            assertTrue(mc.m_91291_().rendered().size() > before, "the hand item is back");
            mc.f_91066_.setCameraType(CameraType.THIRD_PERSON_BACK);
            assertEquals(1, skins(mc), "the player model is back");
        } finally {
            ClientRiftState.set(false, 0L); // a failed run must not leave the next tests' client rifting
            // The camera is reset and the client leaves, so later tests start in first person with
            // no client level.
            mc.f_91066_.setCameraType(CameraType.FIRST_PERSON);
            mc.leave();
        }
    }
}
