/*
 * Tests the crude teleporter on a running test server through a few shared helpers. place puts a
 * teleporter down with a real item use, and link makes a mutual pair. sounds and actionBar read
 * back what the level and the player recorded, and updateTag builds the animation tag the block
 * entity loads. Each test works in its own x range (33000, 33100 and so on), so its teleporters
 * never meet another test's in the shared overworld. Trips are driven with Host.tick, and the
 * assertions pin how many ticks each animation phase lasts.
 */
package com.galtalin.vault.teleporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.registry.KubeJsSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.Test;

/** The crude teleporter on the server: registration, shape, the trip, unlinking, and the remote's registering. */
class TeleporterTest {
    /**
     * Looks an item up by its path in the arctanias_vault namespace.
     */
    static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    /** The player, turned to yaw, places a teleporter from its item at pos (on a stone floor). */
    static TeleporterBlockEntity place(ServerPlayer player, BlockPos pos, float yaw) {
        ServerLevel level = Host.overworld();
        // The floor block goes in first so that the item use below has a block to be placed
        // against.
        level.m_7731_(pos.m_7495_(), Blocks.f_50075_.m_49966_(), 3);
        // The yaw decides the placed facing: trips use 0, and the shape test uses 270, which gives
        // EAST.
        player.m_146922_(yaw);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("crude_teleporter")));
        // The item is used on the UP face of the floor block written just above, with the hit
        // point at pos's centre, so the new teleporter lands on pos.
        player.gameMode.useItemOn(level, InteractionHand.MAIN_HAND,
                new BlockHitResult(center(pos), Direction.UP, pos.m_7495_(), false));
        return (TeleporterBlockEntity) level.m_7702_(pos);
    }

    /**
     * Centre of the block cell; for example (33000, 64, 0) gives (33000.5, 64.5, 0.5).
     */
    static Vec3 center(BlockPos pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    /**
     * Points each end at the other; a single linkTo call instead makes the one-sided link that
     * oneSidedOrBusyPairTakesNobody relies on.
     */
    static void link(TeleporterBlockEntity a, TeleporterBlockEntity b) {
        a.linkTo(b.m_58899_());
        b.linkTo(a.m_58899_());
    }

    /**
     * Counts recorded sounds of one event whose x and z exactly equal the block's centre; y is not
     * compared.
     */
    static long sounds(SoundEvent sound, BlockPos at) {
        return Host.overworld().getSounds().stream()
                .filter(s -> s.sound() == sound && s.x() == at.m_123341_() + 0.5 && s.z() == at.m_123343_() + 0.5).count();
    }

    static List<String> actionBar(ServerPlayer player) {
        return player.getActionBarMessages().stream().map(Component::getString).toList();
    }

    /** The block, its item, the remote (stack 1), the four parts and the block entity type; teleporter and remote in the galtalin tab. */
    @Test
    void registeredWithRemotePartsAndTab() {
        Host.server();
        assertInstanceOf(TeleporterBlock.class, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("arctanias_vault", "crude_teleporter")));
        assertSame(TeleporterBootstrap.TELEPORTER.get(), ((BlockItem) item("crude_teleporter")).m_40614_());
        assertInstanceOf(TeleporterRemoteItem.class, item("teleporter_remote"));
        assertEquals(1, item("teleporter_remote").m_41459_());
        // All four part items are registered, yet the last check shows that teleporter_part_top is
        // not displayed in the tab.
        for (String part : List.of("top", "bottom", "rails", "top_emissive")) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("arctanias_vault", "teleporter_part_" + part)), part);
        }
        assertSame(TeleporterBootstrap.TELEPORTER_BLOCK_ENTITY.get(),
                ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation("arctanias_vault", "teleporter")));
        CreativeModeTab tab = (CreativeModeTab) ForgeRegistry.of(new ResourceLocation("minecraft:creative_mode_tab"))
                .getValue(new ResourceLocation("arctanias_vault", "galtalin"));
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        assertTrue(shown.contains(item("crude_teleporter")) && shown.contains(item("teleporter_remote")));
        assertFalse(shown.contains(item("teleporter_part_top")));
    }

    /** Lowest box whose vertical span is the bottom bar's, 0.03125..0.09375 raised by step / 5. */
    static AABB bottomBar(VoxelShape shape, int step) {
        // Takes the first box whose bottom and top match the bar raised by step / 5 to within
        // 1e-6: step 3 needs y 0.63125 to 0.69375, and step 5 needs y 1.03125 to 1.09375. If no
        // box matches, the AssertionError names the step and the whole shape.
        return shape.m_83299_().stream()
                .filter(b -> Math.abs(b.f_82289_ - (0.03125 + step / 5.0)) < 1e-6 && Math.abs(b.f_82292_ - (0.09375 + step / 5.0)) < 1e-6)
                .findFirst().orElseThrow(() -> new AssertionError("no bar at step " + step + " in " + shape));
    }

    /** Placed facing the way the player looks; the shape is turned by facing and its rails follow the
     *  block entity's step, except that collision stays at step 0 while compressing; rotate and mirror turn the facing. */
    @Test
    void shapeFollowsFacingAndRailStep() {
        ServerPlayer player = Host.player(33000.5, 64, -3);
        BlockPos pos = new BlockPos(33000, 64, 0);
        TeleporterBlockEntity be = place(player, pos, 270F);
        ServerLevel level = Host.overworld();
        BlockState state = level.m_8055_(pos);
        assertEquals(Direction.EAST, state.m_61143_(HorizontalDirectionalBlock.f_54117_));
        // At step 0 the outline's bar starts at x 0 and reaches z -0.3125, outside the block's own
        // cell.
        AABB bar = bottomBar(state.m_60734_().m_5940_(state, level, pos, null), 0);
        assertEquals(0.0, bar.f_82288_, 1e-6);
        assertEquals(-0.3125, bar.f_82290_, 1e-6, "turned: the long side runs along Z");

        // An update tag with tick 3 and compression on moves the outline's bar to step 3, while
        // the collision shape stays at step 0.
        be.m_142466_(updateTag(1, 3, true));
        bottomBar(state.m_60734_().m_5940_(state, level, pos, null), 3);
        bottomBar(state.m_60734_().m_5939_(state, level, pos, null), 0);
        // With compression off and tick 5, the collision shape also follows, to step 5.
        be.m_142466_(updateTag(3, 5, false));
        bottomBar(state.m_60734_().m_5939_(state, level, pos, null), 5);

        // A clockwise quarter turn takes EAST to SOUTH, and a front-back mirror takes EAST to
        // WEST.
        assertEquals(Direction.SOUTH, state.m_60734_().m_6843_(state, Rotation.CLOCKWISE_90).m_61143_(HorizontalDirectionalBlock.f_54117_));
        assertEquals(Direction.WEST, state.m_60734_().m_6943_(state, Mirror.FRONT_BACK).m_61143_(HorizontalDirectionalBlock.f_54117_));
    }

    /**
     * Holds the three animation values the block entity reads from its tag: state, tick, and
     * whether compression is active.
     */
    static CompoundTag updateTag(int state, int tick, boolean compression) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("AnimState", state);
        tag.m_128405_("AnimTick", tick);
        tag.m_128379_("CompressionActive", compression);
        return tag;
    }

    /** A linked pair takes the player standing inside: 7 ticks charging, 5 closing (mirrored by the partner),
     *  then the move with motion and fall reset and the sounds, then 100 ticks closed; the state reaches the client. */
    @Test
    void linkedPairCarriesPlayerAcross() {
        ServerPlayer player = Host.player(33100.5, 64, -3);
        BlockPos from = new BlockPos(33100, 64, 0);
        BlockPos to = new BlockPos(33100, 64, 20);
        TeleporterBlockEntity a = place(player, from, 0F);
        TeleporterBlockEntity b = place(player, to, 0F);
        link(a, b);
        // The player stands inside from's cell at x 33100.4, z 0.6; the motion and fall distance
        // are set non-zero so that their reset after the move shows.
        player.m_6034_(33100.4, 64, 0.6);
        player.m_20334_(0.3, 0.2, 0);
        player.f_19789_ = 4F;

        // Tick 1: a enters CHARGING, and the close sound plays once at each end.
        Host.tick(1);
        assertEquals(TeleporterBlockEntity.CHARGING, a.getAnimationState());
        assertEquals(1, sounds(KubeJsSounds.TELEPORTER_CLOSE.get(), from));
        assertEquals(1, sounds(KubeJsSounds.TELEPORTER_CLOSE.get(), to));
        // Ticks 2 to 7 keep a charging, and tick 8 brings CLOSING with compression on, after 7
        // charging ticks.
        Host.tick(6);
        assertEquals(TeleporterBlockEntity.CHARGING, a.getAnimationState());
        Host.tick(1);
        assertEquals(TeleporterBlockEntity.CLOSING, a.getAnimationState());
        assertTrue(a.isCompressionActive());
        // Two closing ticks later, the partner mirrors a in PRE_ARRIVAL_CLOSING at tick 2 and
        // holds the traveller's id, while the player has not moved yet.
        Host.tick(2);
        assertEquals(TeleporterBlockEntity.PRE_ARRIVAL_CLOSING, b.getAnimationState());
        assertEquals(2, b.getAnimationTick(), "the partner follows each closing step");
        assertEquals(player.m_19879_(), b.getCompressionTravelerId());
        assertEquals(33100.4, player.m_20185_(), 1e-9, "still here");

        // The fifth closing tick (tick 13 overall) puts the player at the destination's centre
        // raised by 0.1, (33100.5, 64.1, 20.5), with motion and fall distance cleared and the tail
        // sound played at both ends.
        Host.tick(3);
        assertEquals(new Vec3(33100.5, 64.1, 20.5), player.m_20182_());
        assertEquals(new Vec3(0, 0, 0), player.m_20184_());
        assertEquals(0F, player.f_19789_);
        assertEquals(1, sounds(KubeJsSounds.TELEPORTER_CLOSE_TAIL.get(), from));
        assertEquals(1, sounds(KubeJsSounds.TELEPORTER_CLOSE_TAIL.get(), to));
        assertEquals(TeleporterBlockEntity.CLOSED_COOLDOWN, a.getAnimationState());
        assertEquals(TeleporterBlockEntity.OPENING, b.getAnimationState());
        assertTrue(b.isCompressionActive(), "the traveller unfolds as the partner opens");

        // What the client got for the source: link and animation, loaded like a save.
        ClientboundBlockEntityDataPacket last = (ClientboundBlockEntityDataPacket) player.f_8906_.getSentPackets().stream()
                .filter(p -> p instanceof ClientboundBlockEntityDataPacket d && d.getPos().equals(from)).reduce((x, y) -> y).orElseThrow();
        // A fresh block entity fed the last update packet sent for from must decode the same link
        // and state, and shape step 5.
        TeleporterBlockEntity copy = new TeleporterBlockEntity(from, a.m_58900_());
        copy.onDataPacket(null, last);
        assertTrue(copy.isLinkedBackTo(to));
        assertEquals(TeleporterBlockEntity.CLOSED_COOLDOWN, copy.getAnimationState());
        assertEquals(5, copy.getShapeStep());

        // Five more ticks open b fully, and because the player is still inside, it waits in
        // ARRIVAL_WAIT.
        Host.tick(5);
        assertEquals(TeleporterBlockEntity.ARRIVAL_WAIT, b.getAnimationState(), "open while the traveller stands in it");
        // Stepping two blocks aside empties b: one tick notices that, and five more close it.
        player.m_6034_(33102.5, 64, 20.5);
        Host.tick(1 + 5);
        assertEquals(TeleporterBlockEntity.CLOSED_COOLDOWN, b.getAnimationState());
        // Counting from the move, 5 + 6 + 89 = 100 ticks have passed, so a's cooldown ends and it
        // opens, then reaches IDLE 5 ticks later.
        Host.tick(100 - 11);
        assertEquals(TeleporterBlockEntity.OPENING, a.getAnimationState());
        Host.tick(5);
        assertEquals(TeleporterBlockEntity.IDLE, a.getAnimationState());
        assertEquals(TeleporterBlockEntity.CLOSED_COOLDOWN, b.getAnimationState());
        // b entered its cooldown 11 ticks after the move, so it needs 11 ticks beyond a's 105: 100
        // closed plus 5 opening.
        Host.tick(11);
        assertEquals(TeleporterBlockEntity.IDLE, b.getAnimationState());
    }

    /** A traveller who logs out while standing in the destination no longer holds it open. */
    @Test
    void arrivedPlayerLoggingOutInsideLetsTheGateClose() {
        ServerPlayer player = Host.player(33500.5, 64, -3);
        TeleporterBlockEntity a = place(player, new BlockPos(33500, 64, 0), 0F);
        TeleporterBlockEntity b = place(player, new BlockPos(33500, 64, 20), 0F);
        link(a, b);
        player.m_6034_(33500.5, 64, 0.5);
        // 1 + 7 + 5 + 5 = 18 ticks cover the start, charging, closing and b's opening, and the
        // player left inside b holds it in ARRIVAL_WAIT.
        Host.tick(1 + 7 + 5 + 5);
        assertEquals(TeleporterBlockEntity.ARRIVAL_WAIT, b.getAnimationState());
        // With the player removed from the player list, b closes in 1 + 5 ticks, as if the player
        // had walked out.
        Host.server().m_6846_().remove(player);
        Host.tick(1 + 5);
        assertEquals(TeleporterBlockEntity.CLOSED_COOLDOWN, b.getAnimationState());
    }

    /** Rules: nobody is taken by a one-sided link or from a busy pair; a traveller who vanishes while charging reopens the gate. */
    @Test
    void oneSidedOrBusyPairTakesNobody() {
        ServerPlayer player = Host.player(33200.5, 64, -3);
        TeleporterBlockEntity a = place(player, new BlockPos(33200, 64, 0), 0F);
        TeleporterBlockEntity b = place(player, new BlockPos(33200, 64, 10), 0F);
        TeleporterBlockEntity c = place(player, new BlockPos(33200, 64, 20), 0F);
        a.linkTo(b.m_58899_());
        b.linkTo(c.m_58899_());
        player.m_6034_(33200.5, 64, 0.5);
        // a links to b, but b links to c, so the link is one-sided and a stays IDLE with the
        // player inside.
        Host.tick(2);
        assertEquals(TeleporterBlockEntity.IDLE, a.getAnimationState());

        link(a, b);
        // The pair is made mutual, then b is loaded into CLOSED_COOLDOWN and relinked to a, so
        // only b's state can stop the start.
        b.m_142466_(updateTag(TeleporterBlockEntity.CLOSED_COOLDOWN, 5, false));
        b.linkTo(a.m_58899_());
        Host.tick(1);
        assertEquals(TeleporterBlockEntity.IDLE, a.getAnimationState(), "the partner is resting");
        // b goes back to IDLE and is relinked once more, so the height checks below depend only on
        // where the player stands.
        b.m_142466_(updateTag(TeleporterBlockEntity.IDLE, 0, false));
        b.linkTo(a.m_58899_());

        // y 67 is 3 above a's base at 64, past the 2.5 top; at y 66.4 and z 1.1 the player still
        // counts as inside, and a charges.
        player.m_6034_(33200.5, 67, 0.5);
        Host.tick(1);
        assertEquals(TeleporterBlockEntity.IDLE, a.getAnimationState(), "2.5 above the base is the top");
        player.m_6034_(33200.5, 66.4, 1.1);
        Host.tick(1);
        assertEquals(TeleporterBlockEntity.CHARGING, a.getAnimationState());
        // A reload loses the traveller: the charging gate reopens.
        TeleporterBlockEntity reloaded = new TeleporterBlockEntity(a.m_58899_(), a.m_58900_());
        reloaded.m_142466_(a.m_5995_());
        TeleporterBlockEntity.tick(Host.overworld(), a.m_58899_(), a.m_58900_(), reloaded);
        assertEquals(TeleporterBlockEntity.OPENING, reloaded.getAnimationState());
    }

    /** Breaking one end unlinks the partner that links back; a partner linked elsewhere, or a turn of the facing, keeps its link. */
    @Test
    void removalUnlinksPartnerLinkingBack() {
        ServerPlayer player = Host.player(33300.5, 64, -3);
        TeleporterBlockEntity a = place(player, new BlockPos(33300, 64, 0), 0F);
        TeleporterBlockEntity b = place(player, new BlockPos(33300, 64, 10), 0F);
        TeleporterBlockEntity c = place(player, new BlockPos(33300, 64, 20), 0F);
        link(a, b);
        c.linkTo(a.m_58899_());
        ServerLevel level = Host.overworld();
        // Writing a's state with a new facing is not a removal, so b stays linked.
        level.m_7731_(a.m_58899_(), a.m_58900_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.WEST), 3);
        assertTrue(b.isLinked(), "a new facing is no removal");

        // c linked one-way to a, so breaking c leaves a's link to b alone; breaking a then clears
        // b, whose link pointed back to a.
        assertTrue(player.gameMode.destroyBlock(c.m_58899_()));
        assertTrue(a.isLinkedBackTo(b.m_58899_()), "a never linked to c");
        assertTrue(player.gameMode.destroyBlock(a.m_58899_()));
        assertFalse(b.isLinked());
    }

    /**
     * Sneaks for one use of the remote on pos's UP face; the finally block clears sneaking even if
     * the use throws, so later uses are plain.
     */
    private static InteractionResult sneakUse(ServerPlayer player, ItemStack remote, BlockPos pos) {
        player.m_21008_(InteractionHand.MAIN_HAND, remote);
        player.setShiftKeyDown(true);
        try {
            return player.gameMode.useItemOn(player.m_9236_(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(center(pos), Direction.UP, pos, false));
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    /** Sneak-use of the remote on a teleporter lists it once, copying an existing link; the list stops at 60. */
    @Test
    void remoteRegistersTeleporters() {
        ServerPlayer player = Host.player(33400.5, 64, -3);
        TeleporterBlockEntity a = place(player, new BlockPos(33400, 64, 0), 0F);
        TeleporterBlockEntity b = place(player, new BlockPos(33400, 64, 10), 0F);
        link(a, b);
        ItemStack remote = new ItemStack(item("teleporter_remote"));

        // The first sneak-use registers a with SUCCESS, the second on a is refused as a duplicate,
        // and b then becomes Teleporter 2.
        assertEquals(InteractionResult.SUCCESS, sneakUse(player, remote, a.m_58899_()));
        sneakUse(player, remote, a.m_58899_());
        sneakUse(player, remote, b.m_58899_());
        assertEquals(List.of("Added Teleporter 1. Double-click its name in the remote to rename it.", "Teleporter 1 is already registered.",
                "Added Teleporter 2. Double-click its name in the remote to rename it."), actionBar(player));
        // Entry 0 stores a's dimension and coordinates, and because a and b link to each other,
        // each entry's partner index points at the other.
        assertEquals(2, TeleporterRemoteData.count(remote));
        TeleporterRemoteData.Entry first = TeleporterRemoteData.get(remote, 0);
        assertEquals("minecraft:overworld", first.dimension);
        assertEquals(List.of(33400, 64, 0), List.of(first.x, first.y, first.z));
        assertEquals(1, TeleporterRemoteData.partnerIndex(remote, 0), "b's link to a is copied");
        assertEquals(0, TeleporterRemoteData.partnerIndex(remote, 1));

        // The floor block under a is no teleporter, so the sneak-use returns PASS.
        assertEquals(InteractionResult.PASS, sneakUse(player, remote, new BlockPos(33400, 63, 0)), "not a teleporter");
        player.m_21008_(InteractionHand.MAIN_HAND, remote);
        // A plain use adds no action-bar message, so the count stays at 3.
        player.gameMode.useItemOn(player.m_9236_(), InteractionHand.MAIN_HAND, new BlockHitResult(center(a.m_58899_()), Direction.UP, a.m_58899_(), false));
        assertEquals(3, actionBar(player).size(), "a plain use on the server only answers the client's screen");

        // Setting the stored count to 60 makes the remote full, so registering c is refused as the
        // fourth message and the count stays at 60.
        remote.m_41784_().m_128405_("GaltalinTeleporterCount", 60);
        TeleporterBlockEntity c = place(player, new BlockPos(33400, 64, 20), 0F);
        sneakUse(player, remote, c.m_58899_());
        assertEquals("Remote is full (60 Teleporters).", actionBar(player).get(3));
        assertEquals(60, TeleporterRemoteData.count(remote));
    }
}
