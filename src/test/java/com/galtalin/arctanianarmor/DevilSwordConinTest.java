/*
 * Checks the Devil Sword Conin from both sides. On the server, a use starts a swirl whose lashes
 * and heats are counted tick by tick on a mob's value, and the swirl ends in a cooldown. On a
 * client level, the same use makes one rendered frame carry the coil, one purple burn batch and a
 * lit blade frame. Each test takes its own x from site(), so its mobs and players stay 1000 blocks
 * from those of other tests. The damage counts rely on tickWithoutImmunity. The client checks
 * capture only the draws that a single frame adds, through frame(). The client test ends by
 * resetting the camera, leaving and calling endLocalVisual(), so the static trigger and the camera
 * mode don't leak into later tests.
 */
package com.galtalin.arctanianarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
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

/** Devil Sword Conin's swirl on the server and its visuals on the client. */
class DevilSwordConinTest {
    /**
     * burns() matches this texture by equality, so a batch drawn with any other texture is never
     * counted as a burn.
     */
    private static final ResourceLocation FIRE = new ResourceLocation("arctanias_vault", "textures/effect/conin_purple_fire.png");
    /**
     * One counter is shared by every test in the class. It starts at 1, so the first site is
     * 131000.
     */
    private static int nextSite = 1;

    /**
     * Each call returns an x 1000 blocks past the last one (131000, 132000, ...). The method is
     * synchronized so two tests running at once can't draw the same site.
     */
    private static synchronized double site() {
        return 130000.0 + 1000.0 * nextSite++;
    }

    private static Item conin() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "devil_sword_conin"));
    }

    /**
     * Puts a player at (x, 64, 0) holding a fresh Conin stack in the main hand. The stack has no
     * tag until a use writes the stamp.
     */
    private static ServerPlayer wielder(double x) {
        ServerPlayer player = Host.player(x, 64, 0);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(conin()));
        return player;
    }

    /** One server tick with the mobs' hit immunity cleared, so every hit of that tick lands whole. */
    private static void tickWithoutImmunity(Mob... mobs) {
        for (Mob mob : mobs) mob.f_19802_ = 0;
        Host.tick(1);
    }

    /** The local trigger is a static wall-clock stamp drawn for 7.6 s around whoever is the local player: end it so later tests' frames don't draw it. */
    private static void endLocalVisual() {
        // The field is private, so it is looked up by name and opened with setAccessible. Passing
        // null as the target works because the field is static.
        try {
            java.lang.reflect.Field start = DevilSwordConinClientEffects.class.getDeclaredField("localClientStartMs");
            start.setAccessible(true);
            start.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here, instead of leaving the trigger live
            // for later frames.
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    void swirlLashesAndHeatsWhatIsWithinSevenBlocksThenCoolsDown() {
        double x = site();
        ServerPlayer player = wielder(x);
        Mob near = Host.mob(x + 3, 64, 0, 100);
        Mob far = Host.mob(x + 8, 64, 0, 100);

        // A use answers CONSUME and writes BLADE_FLAME_TAG on the held stack as a wall-clock
        // millisecond stamp. That is why the stamp is compared with System.currentTimeMillis
        // within 5 s rather than with a game tick.
        assertEquals(InteractionResult.CONSUME, player.useItem(InteractionHand.MAIN_HAND));
        long stamp = player.m_21205_().m_41783_().m_128454_(DevilSwordConinItem.BLADE_FLAME_TAG);
        assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 5000);

        // Ticks are counted as swirl ages: this first tick is age 1, the loop below covers ages 2
        // to 17, the next single tick is age 18, and so on up to age 138.
        tickWithoutImmunity(near);
        // 100 - 96 = 4: one lash of 4 on the first tick.
        assertEquals(96.0F, near.m_21223_(), 1e-4, "lash at age 1");
        assertTrue(near.m_6060_());
        for (int age = 2; age <= 17; age++) tickWithoutImmunity(near);
        // Still 92 after age 17, which means lashes landed only at ages 1 and 10, two of 4 each.
        assertEquals(92.0F, near.m_21223_(), 1e-4, "lash at age 10");
        tickWithoutImmunity(near);
        // The single point between 92 and 91 is the first heat, at age 18, and it is counted apart
        // from the lashes.
        assertEquals(91.0F, near.m_21223_(), 1e-4, "heat at age 18");
        for (int age = 19; age <= 137; age++) tickWithoutImmunity(near);
        // At age 137 the swirl is still running, so no cooldown has been set yet. The cooldown
        // starts only when the swirl ends.
        assertFalse(player.m_36335_().m_41519_(conin()));

        // Age 138, the last tick of the swirl. After it, 16 × 4 + 7 × 1 = 71, which leaves 29.
        tickWithoutImmunity(near);
        // 16 lashes of 4 and 7 heats of 1
        assertEquals(100.0F - 71.0F, near.m_21223_(), 1e-4);
        // far stands 8 blocks away, outside the seven-block reach, and keeps its full 100.
        assertEquals(100.0F, far.m_21223_());
        // The wielder takes nothing from its own swirl.
        assertEquals(20.0F, player.m_21223_());
        assertTrue(player.m_36335_().m_41519_(conin()), "240-tick cooldown once the swirl ends");
        // 240 ticks after the swirl ends, the cooldown has run out.
        Host.tick(240);
        assertFalse(player.m_36335_().m_41519_(conin()));
    }

    @Test
    void clientDrawsTheLavaCoilAndThePurpleBurnAndTheBladeFrames() throws InterruptedException {
        double x = site();
        ServerPlayer server = Host.player(x, 64, 0);
        // The sword is equipped only on the server player, yet the held blade is later read from
        // this local player, which is built from the same profile.
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, server.m_36316_());
        local.m_6034_(x, 64, 0);
        server.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(conin()));
        // near, 3 blocks out, is inside the seven-block burn reach. far, 10 blocks out, is outside
        // it.
        Mob near = Host.DUMMY.m_20615_(level);
        near.m_6034_(x + 3, 64, 0);
        level.m_7967_(near);
        Mob far = Host.DUMMY.m_20615_(level);
        far.m_6034_(x + 10, 64, 0);
        level.m_7967_(far);
        Minecraft minecraft = Minecraft.m_91087_();
        // Renders from behind the player. The finally block sets the camera back to first person.
        minecraft.f_91066_.setCameraType(CameraType.THIRD_PERSON_BACK);
        minecraft.join(level, local);
        try {
            ItemStack blade = local.m_21205_();
            // Before any use, the lavax frame property returns 0.
            float idle = ItemProperties.getProperty(conin(), new ResourceLocation("arctanias_vault", "devil_sword_conin_lavax_frame"))
                    .call(blade, level, local, 0);
            assertEquals(0.0F, idle);

            local.useItem(InteractionHand.MAIN_HAND);
            // An empty action bar is taken as proof that the client found its trigger for this
            // use.
            assertTrue(local.getActionBarMessages().isEmpty(), "the client trigger was found");
            Thread.sleep(300L); // the coil fades in over 280 ms
            // frame() returns only this frame's draws, so batches left by earlier tests can't
            // match.
            List<BufferUploader.Draw> drawn = frame(minecraft);

            List<BufferBuilder.Vertex> coil = coilVertices(drawn);
            assertFalse(coil.isEmpty());
            // Vertex positions are camera-relative, so the wielder at (x, 0) sits at (x -
            // camera.x, 0 - camera.z) in that space. Each coil vertex must lie within 1 block of
            // that point horizontally; height is ignored.
            Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
            for (BufferBuilder.Vertex v : coil) {
                double dx = v.x - (x - camera.f_82479_);
                double dz = v.z - (0 - camera.f_82481_);
                assertTrue(Math.sqrt(dx * dx + dz * dz) < 1.0, "the coil hugs the wielder: " + v);
            }
            List<BufferUploader.Draw> burns = burns(drawn);
            // Exactly one burn batch is drawn, the near mob's; there is none for the far one.
            assertEquals(1, burns.size());
            // one mob of 0.6 x 1.8 within 7 blocks: five stacked fire quads
            assertEquals(20, burns.get(0).buffer().vertices().size());
            // A mob carrying the purple burn has its vanilla fire hidden. far, beyond seven
            // blocks, keeps its vanilla fire.
            assertTrue(DevilSwordConinPurpleBurnRenderer.shouldHideVanillaFire(near));
            assertFalse(DevilSwordConinPurpleBurnRenderer.shouldHideVanillaFire(far));

            // Once the blade is lit, the same property reads a frame from 1 to 4.
            float lit = ItemProperties.getProperty(conin(), new ResourceLocation("arctanias_vault", "devil_sword_conin_lavax_frame"))
                    .call(blade, level, local, 0);
            assertTrue(lit >= 1.0F && lit <= 4.0F, "flame frame " + lit);
        } finally {
            minecraft.f_91066_.setCameraType(CameraType.FIRST_PERSON); // later tests draw the first-person hand
            // leave() and endLocalVisual() run even after a failed assertion. Otherwise the static
            // stamp would keep drawing the coil in later frames for up to 7.6 s.
            minecraft.leave();
            endLocalVisual();
        }
    }

    private static List<BufferUploader.Draw> frame(Minecraft minecraft) {
        // Records how many draws the log already holds, so the slice taken after the render
        // contains only this frame's batches.
        int from = BufferUploader.drawn().size();
        minecraft.renderFrame(0.0F, 0, 0);
        List<BufferUploader.Draw> all = BufferUploader.drawn();
        // The slice is copied because a subList view of a log that later frames keep appending to
        // would not stay usable.
        return List.copyOf(all.subList(from, all.size()));
    }

    /** The batches drawn with the purple fire texture (position, colour, uv). */
    private static List<BufferUploader.Draw> burns(List<BufferUploader.Draw> drawn) {
        // Both the texture and the vertex format must match, so a batch with the fire texture in
        // another format is not counted.
        return drawn.stream().filter(d -> FIRE.equals(d.texture()) && d.buffer().format() == DefaultVertexFormat.f_85818_).toList();
    }

    /** The vertices of the batches that carry the coil's purple (174, 48, 255). */
    private static List<BufferBuilder.Vertex> coilVertices(List<BufferUploader.Draw> drawn) {
        // A batch is kept whole if any single vertex has the coil's purple, so the result can
        // include vertices of other colours from that batch. An empty result means no such batch
        // was drawn.
        return drawn.stream()
                .filter(d -> d.buffer().vertices().stream().anyMatch(v -> v.red == 174 && v.green == 48 && v.blue == 255))
                .flatMap(d -> d.buffer().vertices().stream()).toList();
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    void useIsRefusedWhileSneakingOrSwirling() {
        double x = site();
        ServerPlayer player = wielder(x);
        Mob near = Host.mob(x + 2, 64, 0, 100);

        // Sneaking blocks the use before anything is written: the stack still has no tag, so no
        // stamp was set.
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.FAIL, player.useItem(InteractionHand.MAIN_HAND));
        assertEquals(null, player.m_21205_().m_41783_());

        player.setShiftKeyDown(false);
        player.useItem(InteractionHand.MAIN_HAND);
        // This tick starts the swirl. The lash at age 1 lands on a fresh mob, so no immunity needs
        // clearing.
        Host.tick(1);
        // A use while the swirl is running answers FAIL.
        assertEquals(InteractionResult.FAIL, player.useItem(InteractionHand.MAIN_HAND), "a second swirl is refused");
        for (int age = 2; age <= 10; age++) tickWithoutImmunity(near);
        // Ages 1 to 10 hold lashes at 1 and 10, so 100 - 2 × 4 = 92. A second swirl would have
        // added more.
        assertEquals(92.0F, near.m_21223_(), 1e-4, "one swirl's lashes only");
    }

    @Test
    void aSwirlEndsAndCoolsDownWhenTheWielderDies() {
        double x = site();
        ServerPlayer player = wielder(x);
        player.useItem(InteractionHand.MAIN_HAND);
        // Five ticks into the swirl, well before its natural end at age 138.
        Host.tick(5);

        // A 100-point hit from the player's own source kills the wielder, which holds 20.
        player.m_6469_(player.m_269291_().m_269425_(), 100.0F);
        Host.tick(1);

        // The swirl ends on death, and the cooldown is set just as when it runs out.
        assertTrue(player.m_36335_().m_41519_(conin()));
    }

    @Test
    void anotherPlayersStaleStampDrawsNothing() {
        double x = site();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        // A second player with a random profile, added to the level as an ordinary entity.
        LocalPlayer other = new LocalPlayer(level, new GameProfile(java.util.UUID.randomUUID(), "Other"));
        other.m_6034_(x + 2, 64, 0);
        ItemStack blade = new ItemStack(conin());
        other.m_8061_(EquipmentSlot.MAINHAND, blade);
        level.m_7967_(other);
        Minecraft minecraft = Minecraft.m_91087_();
        // no local player of its own (whose coil follows the client's own trigger): only the other is seen
        minecraft.join(level, null);
        try {
            // A stamp 1 s old lies inside the 7.6 s window, so the coil is drawn around this other
            // player.
            blade.m_41784_().m_128356_(DevilSwordConinItem.BLADE_FLAME_TAG, System.currentTimeMillis() - 1000L);
            assertFalse(coilVertices(frame(minecraft)).isEmpty(), "a fresh stamp on another's blade is drawn");

            // At 8 s old, the stamp is past the 7.6 s window, so neither the coil nor the burn
            // batch appears.
            blade.m_41784_().m_128356_(DevilSwordConinItem.BLADE_FLAME_TAG, System.currentTimeMillis() - 8000L);
            List<BufferUploader.Draw> drawn = frame(minecraft);
            assertTrue(coilVertices(drawn).isEmpty());
            assertTrue(burns(drawn).isEmpty());
        } finally {
            minecraft.leave();
        }
    }
}
