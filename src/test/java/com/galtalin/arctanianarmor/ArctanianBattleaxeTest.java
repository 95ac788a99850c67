/*
 * Checks the mod's weapon registrations and the Arctanian battleaxe: a charged throw, its return,
 * how it fails, and the first-person slam tilt. A throw is driven by holding use for a number of
 * server ticks and then releasing. The flying axe shows up as an item display entity near the
 * player, which the tests find and then follow tick by tick until the axe is back in the
 * inventory, dropped, or never thrown. The tilt test joins a client and reads the hand pose the
 * item renderer recorded for one frame.
 */
package com.galtalin.arctanianarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** The weapon registrations and the Arctanian battleaxe's throw and first-person tilt. */
class ArctanianBattleaxeTest {
    /**
     * Shared static counter; site() is synchronized so each call gets its own x, 121000, 122000
     * and so on, far from the suit tests' negative x values.
     */
    private static int nextSite = 1;

    private static synchronized double site() {
        return 120000.0 + 1000.0 * nextSite++;
    }

    /**
     * Fetches under the mod's "arctanias_vault" namespace from the Forge item registry.
     */
    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    /** A player at x, 64, 0 looking along +z with the battleaxe in the main hand. */
    private static ServerPlayer thrower(double x) {
        // Standing at x, 64, 0; the tests place their mobs along +z from here.
        ServerPlayer player = Host.player(x, 64, 0);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item("arctanian_battleaxe")));
        return player;
    }

    /** Holds use for `ticks` server ticks, then lets go. */
    private static void chargeAndRelease(ServerPlayer player, int ticks) {
        // Starts using the main-hand item; the tick count that follows is how long the charge
        // lasts before m_21253_ ends it.
        player.useItem(InteractionHand.MAIN_HAND);
        Host.tick(ticks);
        player.m_21253_();
    }

    private static List<Display.ItemDisplay> displaysNear(ServerPlayer player) {
        // A 40-block box around the player, wide enough to hold the axe for its whole flight.
        AABB area = player.m_20191_().m_82400_(40.0);
        // Only displays passing m_6084_ are kept, so one that is gone no longer counts.
        return Host.overworld().m_6443_(Display.ItemDisplay.class, area, Display.ItemDisplay::m_6084_);
    }

    private static int axesInInventory(ServerPlayer player) {
        Item axe = item("arctanian_battleaxe");
        // Counts stacks of the axe, not items, so two axes in one stack would count as one.
        return (int) player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == axe).count();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    void nineWeaponItemsAreRegistered() {
        // Starts the server so the registries are filled before any lookup.
        Host.server();
        String[] ids = {"arctanian_battleaxe", "ogdues_snowstorm", "nixy_striker", "devil_sword_conin", "nono_deathsickle",
                "nono_deathsickle_afterimage", "obsidian_ripstick", "ryzes_ravager", "draconian"};
        for (String id : ids) {
            assertNotNull(item(id), id);
        }
        // The holder and the registry lookup give the same instance.
        assertSame(ArctanianBattleaxeRegistration.DRACONIAN.get(), item("draconian"));
        assertTrue(item("arctanian_battleaxe") instanceof ArctanianBattleaxeItem);
        assertTrue(item("devil_sword_conin") instanceof DevilSwordConinItem);
        assertTrue(item("nixy_striker") instanceof NixyStrikerItem);
        assertTrue(item("draconian") instanceof DraconianItem);
        // The draconian stack reports 2031 from m_41776_.
        assertEquals(2031, new ItemStack(item("draconian")).m_41776_());
    }

    @Test
    void chargedThrowHitsTheFirstMobForFiveAndComesBackToTheInventory() {
        double x = site();
        ServerPlayer player = thrower(x);
        // The mob stands 5 blocks along +z, in the throw's path, with 30 health.
        Mob mob = Host.mob(x, 64, 5, 30);

        chargeAndRelease(player, 10);

        assertTrue(player.m_21205_().m_41619_(), "the axe left the hand");
        // The axe's cooldown starts at the throw, not when it returns.
        assertTrue(player.m_36335_().m_41519_(item("arctanian_battleaxe")));
        List<Display.ItemDisplay> displays = displaysNear(player);
        assertEquals(1, displays.size());
        Display.ItemDisplay display = displays.get(0);
        assertSame(item("arctanian_battleaxe"), display.getItemStack().m_41720_());
        // The flying stack already has 1 damage, paid for the throw.
        assertEquals(1, display.getItemStack().m_41773_(), "the throw costs one point of durability");
        assertEquals(ItemDisplayContext.FIXED, display.getItemTransform());
        assertTrue(display.m_19880_().contains("galtalin_thrown_battleaxe"));

        // Three ticks after release the mob has lost 5: 30 to 25.
        Host.tick(3);
        assertEquals(25.0F, mob.m_21223_(), 1e-4);

        // At 15 ticks the display is gone and the axe is back; the mob is still at 25, so the
        // return pass does not strike again.
        Host.tick(12);
        assertFalse(display.m_6084_());
        assertEquals(1, axesInInventory(player));
        assertEquals(25.0F, mob.m_21223_(), 1e-4, "struck once only");

        // At 30 ticks after release the cooldown has ended.
        Host.tick(15);
        assertFalse(player.m_36335_().m_41519_(item("arctanian_battleaxe")), "30-tick cooldown over");
    }

    @Test
    void loggingOutMidThrowPutsTheAxeBackAtOnce() {
        ServerPlayer player = thrower(site());
        chargeAndRelease(player, 10);
        // Two ticks in, the axe is still in flight when the player leaves.
        Host.tick(2);

        // Removing the player returns the axe and removes the display within the same call, with
        // no tick in between.
        Host.server().m_6846_().remove(player);

        assertEquals(1, axesInInventory(player));
        assertTrue(displaysNear(player).isEmpty());
    }

    @Test
    void firstPersonAxeTiltsOnlyInsideTheSlamWindow() {
        ServerPlayer player = thrower(site());
        // A client player with the same profile, at the server player's spot, in first person so
        // the held axe is drawn in the right hand.
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, player.m_36316_());
        local.m_6034_(player.m_20185_(), 64, 0);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91066_.setCameraType(CameraType.FIRST_PERSON);
        minecraft.join(level, local);
        try {
            // The pose with no slam armed is the baseline that the tilt is built on.
            Matrix4f still = handPose(minecraft);
            // nothing in the mod calls startSlam: the hand stays as drawn until it is armed
            ArctanianBattleaxeClient.startSlam(System.currentTimeMillis() - 500L);
            Matrix4f tilted = handPose(minecraft);

            // The tilt is applied before the baseline: translate, then rotate about X by -104.25
            // and about Z by 8 degrees.
            Matrix4f expected = new Matrix4f().translation(0.0F, -0.95F, -0.18F)
                    .rotateX((float) Math.toRadians(-104.25)).rotateZ((float) Math.toRadians(8.0)).mul(still);
            assertTrue(expected.equals(tilted, 1e-4F), tilted::toString);

            // A start 1900 ms ago is past the window, so the pose is unchanged.
            ArctanianBattleaxeClient.startSlam(System.currentTimeMillis() - 1900L);
            assertTrue(still.equals(handPose(minecraft), 1e-6F), "past 1820 ms the hand is left alone");
        } finally {
            // Detaches the client even after a failed assertion.
            minecraft.leave();
        }
    }

    /** One frame; the pose the main-hand battleaxe was drawn at. */
    private static Matrix4f handPose(Minecraft minecraft) {
        ItemRenderer renderer = minecraft.m_91291_();
        // Clears the record first, so only this frame's items are searched.
        renderer.clearRendered();
        minecraft.renderFrame(0.0F, 0, 0);
        // Takes the first item drawn in the first-person right-hand context. It throws when none
        // was drawn, which fails the test instead of returning a wrong pose.
        return renderer.rendered().stream()
                .filter(r -> r.context() == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)
                .findFirst().orElseThrow().pose();
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    void aShortChargeOrAWornOutAxeThrowsNothing() {
        double x = site();
        ServerPlayer player = thrower(x);
        // Nine ticks is too short: the axe stays in hand, with no display and no cooldown. Ten, as
        // used above, is enough.
        chargeAndRelease(player, 9);
        assertFalse(player.m_21205_().m_41619_());
        assertTrue(displaysNear(player).isEmpty());
        assertFalse(player.m_36335_().m_41519_(item("arctanian_battleaxe")));

        ItemStack worn = player.m_21205_();
        // Damage set to one below the maximum; use then returns FAIL and the player is not left
        // using the item.
        worn.m_41721_(worn.m_41776_() - 1);
        assertEquals(InteractionResult.FAIL, player.useItem(InteractionHand.MAIN_HAND));
        assertFalse(player.m_6117_());
    }

    @Test
    void aWallTurnsTheAxeBackBeforeItReachesTheMobBehind() {
        double x = site();
        ServerLevel level = Host.overworld();
        // Fills z = 3 from y 63 to 67 at the player's block column, between the thrower and the
        // mob at z = 5.
        for (int y = 63; y <= 67; y++) {
            level.m_7731_(new BlockPos((int) Math.floor(x), y, 3), Blocks.f_50075_.m_49966_(), 3);
        }
        // Centred on the block with x + 0.5, so the throw runs straight at the wall.
        ServerPlayer player = thrower(x + 0.5);
        Mob mob = Host.mob(x + 0.5, 64, 5, 30);

        chargeAndRelease(player, 12);
        Display.ItemDisplay display = displaysNear(player).get(0);
        Host.tick(2);
        // Two ticks after release the display is still short of z = 3.
        assertTrue(display.m_20189_() < 3.0, "stopped in front of the wall");
        Host.tick(10);

        // The mob behind the wall keeps all 30 health, and the axe still returns.
        assertEquals(30.0F, mob.m_21223_(), 1e-4);
        assertFalse(display.m_6084_());
        assertEquals(1, axesInInventory(player));
    }

    @Test
    void aLostDisplayDropsTheAxeAtThePlayer() {
        double x = site();
        ServerPlayer player = thrower(x);
        chargeAndRelease(player, 10);
        // Calls m_146870_ on the flying display before it can return.
        displaysNear(player).get(0).m_146870_();

        Host.tick(1);

        // With the display gone, the axe comes back as a dropped item within 3 blocks of the
        // player, not in the inventory. It still carries the 1 damage from the throw.
        assertEquals(0, axesInInventory(player));
        List<ItemEntity> dropped = Host.overworld().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(3.0),
                e -> e.m_32055_().m_41720_() == item("arctanian_battleaxe"));
        assertEquals(1, dropped.size());
        assertEquals(1, dropped.get(0).m_32055_().m_41773_());
    }

    @Test
    void aCreativeThrowKeepsTheStackAndBringsNothingBack() {
        double x = site();
        ServerPlayer player = thrower(x);
        // f_35937_ is set to true here, the case the test calls creative.
        player.m_150110_().f_35937_ = true;

        chargeAndRelease(player, 10);
        assertSame(item("arctanian_battleaxe"), player.m_21205_().m_41720_());
        // Thirty ticks is the whole throw and cooldown span from the earlier test, ample time for
        // any return.
        Host.tick(30);

        assertEquals(1, axesInInventory(player), "only the kept stack, no copy");
    }
}
