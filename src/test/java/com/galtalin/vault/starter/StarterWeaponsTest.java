/*
 * Server-side tests for the four starter weapons and the corridor block. Each test puts its
 * players on the column at X, each at its own z range, so walls and mobs from one test don't
 * overlap another's. holding() gives a player a fresh weapon stack, and wall() builds a 2x2 block
 * wall across that player's look ray. Host advances the server tick by tick, and the tests read
 * the outcome from the stack's tag flags, cooldowns, attributes and the blocks in the level.
 */
package com.galtalin.vault.starter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.Test;

/** The starter weapons on the server: registration, flight, passage, blink, pulse and cleanup. */
class StarterWeaponsTest {
    /**
     * The middle of block column 61000, so a wall spanning x 61000-61001 always covers the column
     * the player stands in.
     */
    private static final double X = 61000.5;

    /**
     * Every block and item lookup in these tests goes through this namespace.
     */
    static ResourceLocation id(String path) {
        return new ResourceLocation("arctanias_vault", path);
    }

    static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(id(path));
    }

    /** A player at (X, 64, z) looking along +z, holding a new stack of the weapon. */
    static ServerPlayer holding(String weapon, double z) {
        ServerPlayer player = Host.player(X, 64, z);
        // A new stack each time, so flags stored on the stack's tag never carry over between
        // players or tests.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item(weapon)));
        return player;
    }

    /** A 2x2 wall of iron across the look ray of a player at (X, 64): x 61000-61001, y 64-65, at z. */
    static List<BlockPos> wall(Level level, int z) {
        // Returned in x-then-y order: index 0 is (61000, 64, z) and index 3 is (61001, 65, z), the
        // two positions the Undermaw tests single out.
        List<BlockPos> wall = new ArrayList<>();
        for (int x = 61000; x <= 61001; x++) {
            for (int y = 64; y <= 65; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                level.m_7731_(pos, Blocks.f_50075_.m_49966_(), 3);
                wall.add(pos);
            }
        }
        return wall;
    }

    private static boolean all(Level level, List<BlockPos> wall, Block block) {
        // Compares block identity, not state; an empty list would pass trivially.
        return wall.stream().allMatch(pos -> level.m_8055_(pos).m_60734_() == block);
    }

    /**
     * Reads the value with all current modifiers applied, so before/after comparisons show exactly
     * what a weapon added.
     */
    private static double value(ServerPlayer player, Attribute attribute) {
        return player.getAttributeValue(attribute);
    }

    /** The corridor block (dynamic shape, light, no occlusion, unbreakable) and the four rare single weapons, in the tab. */
    @Test
    void registersCorridorAndWeaponsInTheTab() {
        // Called only for its effect; the returned server is not used here.
        Host.server();
        Block corridor = ForgeRegistries.BLOCKS.getValue(id("phase_corridor"));
        assertInstanceOf(PhaseCorridorBlock.class, corridor);
        assertTrue(corridor.properties().hasDynamicShape());
        assertFalse(corridor.properties().canOcclude());
        // A destroy time of -1 is what marks the block as unbreakable.
        assertEquals(-1.0F, corridor.properties().destroyTime());
        assertEquals(14, corridor.m_49966_().getLightEmission());
        // The creative tab is looked up by id in its registry rather than through a field.
        CreativeModeTab tab = (CreativeModeTab) ForgeRegistry.of(new ResourceLocation("minecraft:creative_mode_tab")).getValue(id("galtalin"));
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        for (String name : List.of("skybreaker", "undermaw", "riftspike", "pulse_knuckles")) {
            Item weapon = item(name);
            assertInstanceOf(BaseStarterWeaponItem.class, weapon, name);
            // Max stack size 1: each weapon is a single item.
            assertEquals(1, weapon.m_41459_());
            assertEquals(Rarity.RARE, weapon.m_41460_(new ItemStack(weapon)));
            assertTrue(shown.contains(weapon), name + " in the tab");
        }
    }

    /** Held use flies along the look at 0.82 for 120 ticks with no melee and no fall damage; then the cooldown, and fall damage again after landing. */
    @Test
    void skybreakerFliesThenCoolsDownAndLands() {
        ServerPlayer player = holding("skybreaker", 0.5);
        ItemStack stack = player.m_21205_();
        Mob mob = Host.mob(X, 64, 2.5, 20);
        // Pitch -30 tilts the look 30 degrees upward, so the push of 0.82 splits into 0.82 * sin
        // 30 = 0.41 up and 0.82 * cos 30 ≈ 0.710 along +z.
        player.m_146926_(-30.0F);
        // Set before use so the check below shows that use resets it to zero.
        player.f_19789_ = 6.0F;
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0.41, player.m_20184_().f_82480_, 1e-6);
        assertEquals(0.82 * Math.cos(Math.toRadians(30)), player.m_20184_().f_82481_, 1e-6);
        assertTrue(player.f_19864_ && player.m_6117_() && stack.m_41783_().m_128471_("SkybreakerFlying"));
        assertEquals(0.0F, player.f_19789_);

        // Velocity and fall distance are cleared, then reset, so the next tick's push and reset
        // can only come from the weapon.
        player.m_20334_(0, 0, 0);
        player.f_19789_ = 6.0F;
        Host.tick(1);
        assertEquals(0.41, player.m_20184_().f_82480_, 1e-6, "pushed again each tick");
        assertEquals(0.0F, player.f_19789_);
        // The mob two blocks ahead must stay at 20 health: melee is suppressed during flight.
        assertFalse(player.attack(mob));
        assertEquals(20.0F, mob.m_21223_());
        assertFalse(player.causeFall(12.0F));

        // 1 + 119 = 120 ticks after use, and the flight flag is still on; it drops on tick 121.
        Host.tick(119);
        assertTrue(stack.m_41783_().m_128471_("SkybreakerFlying"), "still flying at tick 120");
        Host.tick(1);
        assertFalse(stack.m_41783_().m_128471_("SkybreakerFlying"));
        assertFalse(player.m_6117_());
        Item skybreaker = item("skybreaker");
        assertTrue(player.m_36335_().m_41519_(skybreaker));
        // After the flight ends, fall damage stays suppressed until the player has landed once.
        assertFalse(player.causeFall(12.0F), "protected until the landing");
        assertEquals(20.0F, player.m_21223_());

        player.setOnGround(true);
        Host.tick(1);
        // An 8-block fall now costs 5 health (20 to 15), proving the protection ended on landing.
        assertTrue(player.causeFall(8.0F));
        assertEquals(15.0F, player.m_21223_());
        // The landing tick plus 319 plus 1 gives the 320-tick cooldown counted from that point.
        Host.tick(319);
        assertTrue(player.m_36335_().m_41519_(skybreaker));
        Host.tick(1);
        assertFalse(player.m_36335_().m_41519_(skybreaker), "320 ticks of cooldown (from the fall safety's end, a tick later)");
    }

    /** A release, or a switch away from the Skybreaker, ends the flight early with the cooldown. */
    @Test
    void skybreakerReleaseOrSwitchEndsFlight() {
        Item skybreaker = item("skybreaker");
        ServerPlayer released = holding("skybreaker", 10.5);
        // A second player at another z, so the two flights are independent.
        ServerPlayer switched = holding("skybreaker", 20.5);
        ItemStack switchedStack = switched.m_21205_();
        released.useItem(InteractionHand.MAIN_HAND);
        switched.useItem(InteractionHand.MAIN_HAND);
        Host.tick(5);
        // The first flight ends through this call on the player; the second ends when its main
        // hand is swapped to another weapon.
        released.m_21253_();
        switched.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("riftspike")));
        Host.tick(1);
        for (ServerPlayer player : List.of(released, switched)) {
            // Zeroing velocity before the tick shows whether any push is still applied.
            player.m_20334_(0, 0, 0);
            Host.tick(1);
            assertEquals(0.0, player.m_20184_().m_82553_(), "no longer pushed");
            assertTrue(player.m_36335_().m_41519_(skybreaker));
        }
        assertFalse(released.m_21205_().m_41783_().m_128471_("SkybreakerFlying"));
        // The switched player's original stack is checked, since its main hand now holds a
        // different one.
        assertFalse(switchedStack.m_41783_().m_128471_("SkybreakerFlying"));
    }

    /** A right-click on a wall opens the corridor; only the owner passes, unhurt by the wall; the wall is back after the owner is through. */
    @Test
    void undermawOpensCorridorForOwnerAndRestoresIt() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = holding("undermaw", 100.5);
        ItemStack stack = player.m_21205_();
        // The wall is at z 103, three blocks in front of a player at z 100.5.
        List<BlockPos> wall = wall(level, 103);
        Block corridor = ForgeRegistries.BLOCKS.getValue(id("phase_corridor"));
        // The mob stands where the player does, so the same +3 shift tests a non-owner against the
        // same wall.
        Mob mob = Host.mob(X, 64, 100.5, 20);
        BlockHitResult hit = new BlockHitResult(new Vec3(X, 64.5, 103), Direction.NORTH, wall.get(0), false);

        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItemOn(level, InteractionHand.MAIN_HAND, hit));
        assertTrue(all(level, wall, corridor));
        assertTrue(stack.m_41783_().m_128471_("UndermawActive"));
        // A bounding box moved 3 blocks along z overlaps the wall; it counts as free only for the
        // owner.
        assertTrue(level.m_45756_(player, player.m_20191_().m_82386_(0, 0, 3)), "the owner passes");
        assertFalse(level.m_45756_(mob, mob.m_20191_().m_82386_(0, 0, 3)), "others are blocked");

        // The owner is moved inside the wall column, where in-wall damage must be refused.
        player.m_6021_(X, 64, 103.5);
        assertFalse(player.m_6469_(player.m_269291_().inWall(), 1.0F));
        assertEquals(20.0F, player.m_21223_());
        Host.tick(1);
        // Now past the wall; the corridor stays for one more tick and is restored on the next,
        // when the cooldown starts.
        player.m_6021_(X, 64, 107.5);
        Host.tick(1);
        assertTrue(all(level, wall, corridor), "open for one tick outside");
        Host.tick(1);
        assertTrue(all(level, wall, Blocks.f_50075_));
        assertFalse(stack.m_41783_().m_128471_("UndermawActive"));
        assertTrue(player.m_36335_().m_41519_(item("undermaw")));
    }

    /** One refused block keeps the whole wall (and the block's own click); a passage never entered closes after 60 ticks. */
    @Test
    void undermawRefusesBedrockAndClosesUnusedPassage() {
        ServerLevel level = Host.overworld();
        ServerPlayer refused = holding("undermaw", 200.5);
        List<BlockPos> wall = wall(level, 203);
        // Replaces the top corner block with one the weapon refuses, so the whole wall must stay.
        level.m_7731_(wall.get(3), Blocks.f_50752_.m_49966_(), 3);
        BlockHitResult hit = new BlockHitResult(new Vec3(X, 64.5, 203), Direction.NORTH, wall.get(0), false);
        // PASS rather than SUCCESS leaves the click to the block itself.
        assertEquals(InteractionResult.PASS, refused.gameMode.useItemOn(level, InteractionHand.MAIN_HAND, hit));
        // A plain use, not aimed at a block, must be refused in the same way.
        refused.useItem(InteractionHand.MAIN_HAND);
        // Only the first three positions still hold the original block; the fourth was replaced
        // above.
        assertTrue(all(level, wall.subList(0, 3), Blocks.f_50075_));
        assertFalse(refused.m_36335_().m_41519_(item("undermaw")));

        ServerPlayer idle = holding("undermaw", 300.5);
        List<BlockPos> open = wall(level, 303);
        // A plain use with no hit result also opens the wall ahead, at z 303.
        idle.useItem(InteractionHand.MAIN_HAND);
        Block corridor = ForgeRegistries.BLOCKS.getValue(id("phase_corridor"));
        // 59 + 1 = 60 ticks with nobody entering closes the passage and starts the cooldown.
        Host.tick(59);
        assertTrue(all(level, open, corridor));
        Host.tick(1);
        assertTrue(all(level, open, Blocks.f_50075_));
        assertTrue(idle.m_36335_().m_41519_(item("undermaw")));
    }

    /** The blink goes 7 blocks along the look, stills the player and starts the cooldown; sneak-use only toggles the marker. */
    @Test
    void riftspikeBlinksAndSneakTogglesMarker() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = holding("riftspike", 400.5);
        // Nonzero velocity and fall distance are set first so the blink is seen to clear both.
        player.m_20334_(1, 1, 1);
        player.f_19789_ = 4.0F;
        player.useItem(InteractionHand.MAIN_HAND);
        // 400.5 + 7 = 407.5 along +z.
        assertEquals(407.5, player.m_20189_(), 1e-9);
        assertEquals(0.0, player.m_20184_().m_82553_());
        assertEquals(0.0F, player.f_19789_);
        // The stored token is one more than the level value read by this call at the moment of
        // use.
        assertEquals(level.m_46467_() + 1, player.m_21205_().m_41783_().m_128454_("RiftspikeAnimToken"));
        assertTrue(player.m_36335_().m_41519_(item("riftspike")));

        ServerPlayer sneaking = holding("riftspike", 420.5);
        sneaking.setShiftKeyDown(true);
        // Two sneaking uses flip the flag on and off; the player never moves and no cooldown
        // starts.
        sneaking.useItem(InteractionHand.MAIN_HAND);
        assertTrue(sneaking.m_21205_().m_41783_().m_128471_("RiftMarkerDisabled"));
        sneaking.useItem(InteractionHand.MAIN_HAND);
        assertFalse(sneaking.m_21205_().m_41783_().m_128471_("RiftMarkerDisabled"));
        assertEquals(420.5, sneaking.m_20189_());
        assertFalse(sneaking.m_36335_().m_41519_(item("riftspike")));
    }

    /** The blink lands on the farthest free spot: past a thin wall, short of a thick one; with no room, no blink and no cooldown. */
    @Test
    void riftspikeTakesFarthestFreeSpotOrFails() {
        ServerLevel level = Host.overworld();
        ServerPlayer through = holding("riftspike", 500.5);
        // One block thick at z 504; the target 507.5 lies beyond it and is free.
        wall(level, 504);
        through.useItem(InteractionHand.MAIN_HAND);
        assertEquals(507.5, through.m_20189_(), 1e-9);

        ServerPlayer shortened = holding("riftspike", 550.5);
        // Walls fill z 554-557, so the target 557.5 is blocked; 556.5, 555.5 and 554.5 are blocked
        // too, and 553.5 is the farthest free spot.
        for (int z = 554; z <= 557; z++) wall(level, z);
        shortened.useItem(InteractionHand.MAIN_HAND);
        assertEquals(553.5, shortened.m_20189_(), 1e-9);

        ServerPlayer blocked = holding("riftspike", 600.5);
        // Walls fill every spot from 1 to 7 blocks ahead, so there is no free spot at all.
        for (int z = 601; z <= 607; z++) wall(level, z);
        blocked.useItem(InteractionHand.MAIN_HAND);
        assertEquals(600.5, blocked.m_20189_());
        assertFalse(blocked.m_36335_().m_41519_(item("riftspike")));
        // The stack has no tag at all, so a failed blink writes nothing to it.
        assertFalse(blocked.m_21205_().m_41782_(), "no token");
    }

    /** The four modifiers for 160 ticks, then gone, and the cooldown. */
    @Test
    void pulseKnucklesBuffLastsThenCoolsDown() {
        ServerPlayer player = holding("pulse_knuckles", 700.5);
        // Applies the held item's own modifiers first, so the baseline already includes them.
        player.updateEquipmentModifiers();
        double speed = value(player, Attributes.MOVEMENT_SPEED);
        double attackSpeed = value(player, Attributes.f_22283_);
        double damage = value(player, Attributes.f_22281_);
        player.useItem(InteractionHand.MAIN_HAND);
        // Movement speed and f_22283_ are multiplied (x1.30, x1.25), f_22281_ gains a flat 4, and
        // knockback resistance goes from 0 to 0.75.
        assertEquals(speed * 1.30, value(player, Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(attackSpeed * 1.25, value(player, Attributes.f_22283_), 1e-9);
        assertEquals(damage + 4.0, value(player, Attributes.f_22281_), 1e-9);
        assertEquals(0.75, value(player, Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        assertTrue(player.m_21205_().m_41783_().m_128471_("PulseActive"));

        // 159 + 1 = 160 ticks: still buffed at 159, all four values back at 160.
        Host.tick(159);
        assertEquals(damage + 4.0, value(player, Attributes.f_22281_), 1e-9);
        Host.tick(1);
        assertEquals(speed, value(player, Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(attackSpeed, value(player, Attributes.f_22283_), 1e-9);
        assertEquals(damage, value(player, Attributes.f_22281_), 1e-9);
        assertEquals(0.0, value(player, Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        assertFalse(player.m_21205_().m_41783_().m_128471_("PulseActive"));
        assertTrue(player.m_36335_().m_41519_(item("pulse_knuckles")));
    }

    /** Death ends flight, passage and pulse with no cooldown; logout and a dimension change end a pulse; a server stop restores the corridor. */
    @Test
    void deathLogoutDimensionAndStopCleanUp() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = holding("skybreaker", 800.5);
        ItemStack skybreaker = player.m_21205_();
        List<BlockPos> wall = wall(level, 803);
        // Flight starts with the main hand; the Undermaw is then used from the off hand and opens
        // the wall at z 803.
        player.useItem(InteractionHand.MAIN_HAND);
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(item("undermaw")));
        player.useItem(InteractionHand.OFF_HAND);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("pulse_knuckles")));
        player.useItem(InteractionHand.MAIN_HAND);
        ItemStack pulse = player.m_21205_();
        // The Skybreaker stack goes back to the main hand, while the Pulse stack is still
        // referenced through pulse.
        player.m_21008_(InteractionHand.MAIN_HAND, skybreaker);
        assertTrue(skybreaker.m_41783_().m_128471_("SkybreakerFlying") && pulse.m_41783_().m_128471_("PulseActive"));
        assertTrue(player.m_21206_().m_41783_().m_128471_("UndermawActive"));

        // A 100-point hit from this source kills the player.
        player.m_6469_(player.m_269291_().m_269425_(), 100.0F);
        assertFalse(skybreaker.m_41783_().m_128471_("SkybreakerFlying"));
        assertFalse(pulse.m_41783_().m_128471_("PulseActive"));
        assertEquals(0.0, value(player, Attributes.KNOCKBACK_RESISTANCE));
        assertTrue(all(level, wall, Blocks.f_50075_));
        for (String name : List.of("skybreaker", "undermaw", "pulse_knuckles")) {
            // Death must leave all three weapons free of cooldown.
            assertFalse(player.m_36335_().m_41519_(item(name)), name);
        }

        MinecraftServer server = Host.server();
        ServerPlayer leaving = holding("pulse_knuckles", 820.5);
        ServerPlayer travelling = holding("pulse_knuckles", 840.5);
        leaving.useItem(InteractionHand.MAIN_HAND);
        travelling.useItem(InteractionHand.MAIN_HAND);
        // One player is removed from the player list and the other is moved to the Nether; both
        // must lose the pulse's knockback resistance.
        server.m_6846_().remove(leaving);
        travelling.m_8999_(server.m_129880_(Level.NETHER), X, 64, 840.5, 0, 0);
        assertEquals(0.0, value(leaving, Attributes.KNOCKBACK_RESISTANCE));
        assertEquals(0.0, value(travelling, Attributes.KNOCKBACK_RESISTANCE));

        ServerPlayer stopped = holding("undermaw", 860.5);
        List<BlockPos> open = wall(level, 863);
        stopped.useItem(InteractionHand.MAIN_HAND);
        assertSame(ForgeRegistries.BLOCKS.getValue(id("phase_corridor")), level.m_8055_(open.get(0)).m_60734_());
        // Stopping the server must put the original blocks back in an open passage.
        server.stop();
        assertTrue(all(level, open, Blocks.f_50075_));
    }
}
