/*
 * Runs the Arctanian staff's server behaviour on the test host, then checks stored tags,
 * persistent data, health, effects and recorded events. The mode is an int in the stack tag.
 * Cooldowns and effect ends are absolute game times in persistent data, so each test reads the
 * game time before casting and compares against it. Each test puts its caster at its own x near
 * 30000, and the particle and sound checks filter by x. The last test reads StaffRuntime's private
 * maps to check their periodic cleanup.
 */
package com.galtalin.vault.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.registry.ModParticles;
import com.galtalin.vault.staff.gui.ClientFilamentTargets;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The staff's server side: mode cycling, Anti-Grav Pulse, Filament, Tactical Displacement, the main-hand modifiers and the cleanup. */
class ArctanianStaffTest {
    /**
     * By the messages and cooldown keys checked below: index 0 is Anti-Grav Pulse, 1 is Filament,
     * 2 leads to the rift step, and 3 is Tactical Displacement.
     */
    static ItemStack staff(int mode) {
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "arctanian_staff")));
        stack.m_41784_().m_128405_("ArctanianStaffMode", mode);
        return stack;
    }

    /** A player at x, 64, 0.5 looking along +Z with a staff set to the mode in the main hand. */
    static ServerPlayer caster(double x, int mode) {
        ServerPlayer player = Host.player(x, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, staff(mode));
        return player;
    }

    static String actionBar(ServerPlayer player) {
        // Returns the newest action bar text. It throws if the player has received none.
        return player.getActionBarMessages().get(player.getActionBarMessages().size() - 1).getString();
    }

    private static long particles(ParticleOptions type, double x) {
        // Options are matched by identity with the registered particle type, and each record's
        // count is added, so a single burst record of 16 adds 16. The 40-block window on x leaves
        // out casts from the other tests, whose casters stand at least 50 blocks apart.
        return Host.overworld().getParticles().stream().filter(p -> p.options() == type && Math.abs(p.x() - x) < 40)
                .mapToLong(p -> p.count()).sum();
    }

    /** Server: each sneak-use steps the stored index and names the mode; the index wraps; nothing is cast. */
    @Test
    void sneakUseCyclesTheMode() {
        ServerPlayer player = caster(30000.5, 0);
        player.setShiftKeyDown(true);
        ItemStack stack = player.m_21205_();
        // While sneaking, one use moves the stored index from 0 to 1.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(1, stack.m_41783_().m_128451_("ArctanianStaffMode"));
        assertEquals("Arctanian Staff Mode: Filament", actionBar(player));
        assertTrue(Host.overworld().getSounds().stream().anyMatch(s -> s.sound() == SoundEvents.f_144243_ && Math.abs(s.x() - 30000.5) < 1));
        // Three more uses step the index to 2, then 3, then wrap back to 0.
        for (int i = 0; i < 3; i++) player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Arctanian Staff Mode: Anti-Grav Pulse", actionBar(player));
        assertEquals(0, stack.m_41773_(), "no durability spent");
        assertFalse(player.getPersistentData().m_128441_("ArctanianStaffCooldown_FILAMENT"));
    }

    /** Levitation inside the box only, the next fall reduced once, the ring, the cooldown with its action bar, one durability a cast. */
    @Test
    void antiGravPulseLiftsCushionsAndCoolsDown() {
        ServerPlayer player = caster(30300.5, 0);
        // near is 3 blocks from the caster along x and far is 20 blocks away. Only near is inside
        // the pulse's box, and both mobs start at 40 health.
        Mob near = Host.mob(30303.5, 64, 0.5, 40);
        Mob far = Host.mob(30320.5, 64, 0.5, 40);
        ServerLevel level = Host.overworld();
        long now = level.m_46467_();
        player.useItem(InteractionHand.MAIN_HAND);

        MobEffectInstance levitation = near.getEffect(MobEffects.f_19620_);
        assertEquals(140, levitation.getDuration());
        assertEquals(1, levitation.getAmplifier());
        assertFalse(far.hasEffect(MobEffects.f_19620_));
        assertEquals(16 + 96, particles(ModParticles.GRAVITY_RING.get(), 30300.5), "burst on the target and the 96-point ring");
        assertEquals("Anti-Grav Pulse released.", actionBar(player));
        // 600 ticks is the 30.0 seconds that the next use reports, at 20 ticks a second.
        assertEquals(now + 600, player.getPersistentData().m_128454_("ArctanianStaffCooldown_ANTI_GRAV_PULSE"));
        assertEquals(1, player.m_21205_().m_41773_());

        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Anti-Grav Pulse cooling down: 30.0s", actionBar(player));
        assertEquals(1, player.m_21205_().m_41773_(), "a use while cooling down costs nothing");

        // The pulse's mark cuts this fall: 15 blocks minus 3 gives 12, and a quarter of 12 is 3,
        // leaving 37 of 40.
        near.causeFall(15.0F);
        assertEquals(37.0F, near.m_21223_(), "(15 - 3) x 0.25");
        near.f_19802_ = 0;
        // With the mark spent, the second fall costs the full 12: 37 - 12 = 25. far was never
        // marked, so it goes from 40 to 28.
        near.causeFall(15.0F);
        assertEquals(25.0F, near.m_21223_(), "the mark is used up");
        far.causeFall(15.0F);
        assertEquals(28.0F, far.m_21223_());
    }

    /** The looked-at mob is tagged and blinded; it takes the damage each interval from the caster; its id reaches the client, which rings it. */
    @Test
    void filamentTagsHurtsAndRings() {
        ServerPlayer player = caster(30100.5, 1);
        // The target stands 6 blocks ahead on +Z, in the caster's line of sight. untagged stands
        // off to the side and is used only in the render check.
        Mob target = Host.mob(30100.5, 64, 6.5, 40);
        Mob untagged = Host.mob(30104.5, 64, 0.5, 40);
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
        // Joining a client level lets the filament ids that the server sends reach
        // ClientFilamentTargets.
        mc.join(clientLevel, new LocalPlayer(clientLevel, new GameProfile(player.m_20148_(), player.m_6302_())));
        try {
            long now = Host.overworld().m_46467_();
            player.useItem(InteractionHand.MAIN_HAND);
            CompoundTag data = target.getPersistentData();
            // The tag ends 80 ticks after the cast and stores the caster's UUID. The later hits
            // take that player as their source.
            assertEquals(now + 80, data.m_128454_("GaltalinFilamentEnd"));
            assertEquals(player.m_20148_(), data.m_128342_("GaltalinFilamentCaster"));
            assertTrue(target.hasEffect(MobEffects.f_19610_));
            assertEquals("Filament attached.", actionBar(player));

            Host.tick(1);
            // Each hit takes 3.75: health falls from 40 to 36.25 on the first tick and to 32.5
            // twenty ticks later, so hits come 20 ticks apart.
            assertEquals(36.25F, target.m_21223_());
            assertSame(player, target.getLastDamageSource().m_7639_());
            Host.tick(19);
            assertEquals(36.25F, target.m_21223_(), "not before the interval");
            Host.tick(1);
            assertEquals(32.5F, target.m_21223_());

            assertFalse(ClientFilamentTargets.isActive(untagged.m_19879_()));
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            mc.getEntityRenderDispatcher().m_114384_(untagged, 0, 0, 0, 0, 0, new PoseStack(), buffers, 0xF000F0);
            Host.tick(1); // the id is sent again each tick; the client keeps it 250 ms
            // untagged is drawn before the tick and target after it. Only the target's ring should
            // reach the buffers.
            mc.getEntityRenderDispatcher().m_114384_(target, 0, 0, 0, 0, 0, new PoseStack(), buffers, 0xF000F0);
            buffers.m_109911_();
            assertEquals(1, buffers.drawn().size(), "the tagged mob only");
            assertSame(RenderType.m_269399_(3.0), buffers.drawn().get(0).type());
            // The ring drawn around the target holds 108 vertices.
            assertEquals(108, buffers.drawn().get(0).buffer().vertices().size());

            // The ticks so far add up to 1 + 19 + 1 + 1 + 59 = 81. Hits land at ticks 1, 21, 41
            // and 61; a fifth would fall at 81, past the end at 80. Health ends at 40 - 4 × 3.75 =
            // 25.
            Host.tick(59);
            assertEquals(25.0F, target.m_21223_(), "four hits in all, none after the end");
        } finally {
            mc.leave();
        }
    }

    /** A tag whose caster is not online hurts with a source that has no attacker. */
    @Test
    void filamentWithoutCasterHurtsUnattributed() {
        Mob target = Host.mob(30150.5, 64, 0.5, 40);
        long now = Host.overworld().m_46467_();
        // The tag is written by hand with a random UUID that matches no online player.
        target.getPersistentData().m_128356_("GaltalinFilamentEnd", now + 40);
        target.getPersistentData().m_128362_("GaltalinFilamentCaster", UUID.randomUUID());
        Host.tick(1);
        // The hit still lands for 3.75, the same as with a caster present.
        assertEquals(36.25F, target.m_21223_());
        assertNull(target.getLastDamageSource().m_7639_());
    }

    /** Places and facing swap, the target is hurt, the beam runs 7 ticks; with nothing looked at, nothing is spent. */
    @Test
    void tacticalDisplacementSwapsAndBeams() {
        ServerPlayer player = caster(30200.5, 3);
        Mob target = Host.mob(30200.5, 64, 6.5, 40);
        // The target faces yaw 90 and the caster yaw 0. After the swap each has the other's z and
        // yaw.
        target.m_146922_(90.0F);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(6.5, player.m_20189_());
        assertEquals(90.0F, player.m_146908_());
        assertEquals(0.5, target.m_20189_());
        assertEquals(0.0F, target.m_146908_());
        // The swap deals 40 - 31 = 9 damage.
        assertEquals(31.0F, target.m_21223_());
        assertEquals("Tactical Displacement executed.", actionBar(player));

        // Clearing the records leaves only the beam's particles for the next 10 ticks, which is
        // more than the 7 the beam lasts.
        Host.overworld().clearRecords();
        Host.tick(10);
        // 7 ticks at 4 × 2 + 5 = 13 particles each gives 91.
        assertEquals(7 * (4 * 2 + 5), particles(ModParticles.DISPLACEMENT.get(), 30200.5), "5 points a tick for 7 ticks");

        // Nothing stands in front of this second caster, so the cast finds no target and spends
        // neither cooldown nor durability.
        ServerPlayer other = caster(30250.5, 3);
        other.useItem(InteractionHand.MAIN_HAND);
        assertEquals("No valid displacement target.", actionBar(other));
        assertFalse(other.getPersistentData().m_128441_("ArctanianStaffCooldown_TACTICAL_DISPLACEMENT"));
        assertEquals(0, other.m_21205_().m_41773_());
    }

    /** Modifiers: +5 attack damage and -2.1 attack speed in the main hand only. */
    @Test
    void mainHandModifiers() {
        ServerPlayer player = Host.player(30400.5, 64, 0.5);
        // The base values are read before the staff is equipped. The modifiers show up only after
        // a tick.
        double damage = player.getAttributeValue(Attributes.f_22281_);
        double speed = player.getAttributeValue(Attributes.f_22283_);
        player.m_21008_(InteractionHand.MAIN_HAND, staff(0));
        Host.tick(1);
        assertEquals(damage + 5.0, player.getAttributeValue(Attributes.f_22281_), 1e-9);
        assertEquals(speed - 2.1, player.getAttributeValue(Attributes.f_22283_), 1e-9);
        // The staff moves to the off hand and the main hand is emptied. After a tick the damage
        // bonus is gone.
        player.m_21008_(InteractionHand.OFF_HAND, player.m_21205_());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Host.tick(1);
        assertEquals(damage, player.getAttributeValue(Attributes.f_22281_), 1e-9);
    }

    /** Wearing the full Arctanian set: twice the pulse radius, half its cooldown, a 220-tick rift followed by a 1-tick cooldown. */
    @Test
    void fullArctanianSetAttunes() {
        ServerPlayer player = caster(30600.5, 0);
        String[] pieces = {"arctanian_helmet", "arctanian_chestplate", "arctanian_leggings", "arctanian_boots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Puts the four pieces into the matching armour slots, by shared index.
        for (int i = 0; i < 4; i++) {
            player.m_8061_(slots[i], new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", pieces[i]))));
        }
        // The mob stands 12 blocks off on x. In the pulse test without the set, the mob at 20
        // blocks stayed unaffected.
        Mob mob = Host.mob(30612.5, 64, 0.5, 40);
        long now = Host.overworld().m_46467_();
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(mob.hasEffect(MobEffects.f_19620_), "12 blocks off, inside the doubled radius");
        // 300 ticks is half the 600 seen without the set.
        assertEquals(now + 300, player.getPersistentData().m_128454_("ArctanianStaffCooldown_ANTI_GRAV_PULSE"));

        // Writing mode 2 into the tag skips the sneak cycle.
        player.m_21205_().m_41784_().m_128405_("ArctanianStaffMode", 2);
        player.useItem(InteractionHand.MAIN_HAND);
        CompoundTag data = player.getPersistentData();
        assertEquals(now + 220, data.m_128454_("GaltalinStaffRiftEnd"));
        // Moving the rift's end to now + 1 makes it run out on the coming tick. The cooldown then
        // runs to now + 2, one tick past that end.
        data.m_128356_("GaltalinStaffRiftEnd", now + 1);
        Host.tick(1);
        assertEquals(now + 2, data.m_128454_("ArctanianStaffCooldown_RIFT_STEP"));
    }

    /** On a game time divisible by 200 (with a player ticking) the expired marks go, the live ones stay. */
    @Test
    @SuppressWarnings("unchecked")
    void cleanupDropsExpiredMarks() throws Exception {
        // A player must be ticking for the cleanup to run.
        Host.player(30500.5, 64, 0.5);
        Mob old = Host.mob(30500.5, 64, 3.5, 20);
        Mob live = Host.mob(30500.5, 64, 5.5, 20);
        long now = Host.overworld().m_46467_();
        // Marks ending at now - 1 are already expired; those at now + 1000 are still live.
        StaffRuntime.markQuarterFallDamage(old, now - 1);
        StaffRuntime.allowStaffDamage(old, now - 1);
        StaffRuntime.markQuarterFallDamage(live, now + 1000);
        StaffRuntime.allowStaffDamage(live, now + 1000);
        // Ticks up to the next multiple of 200. At now = 1234, floorMod gives 34, and 166 ticks
        // reach 1400. At now = 1400 it ticks a full 200, to 1600.
        Host.tick((int) (200 - Math.floorMod(now, 200L)));
        for (String name : new String[] {"QUARTER_FALL_DAMAGE_UNTIL", "STAFF_DAMAGE_ALLOWED_UNTIL"}) {
            // Both maps are private static fields keyed by entity UUID, so the test reads them by
            // reflection.
            Field field = StaffRuntime.class.getDeclaredField(name);
            field.setAccessible(true);
            Map<UUID, Long> map = (Map<UUID, Long>) field.get(null);
            assertFalse(map.containsKey(old.m_20148_()), name);
            assertTrue(map.containsKey(live.m_20148_()), name);
        }
    }
}
