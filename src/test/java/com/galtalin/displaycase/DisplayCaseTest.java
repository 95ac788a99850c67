/*
 * Tests the two-block display case on the testkit host. placeCase puts a case on a fresh block in
 * front of a new player, click sends a main-hand use on a block's top face, and each test works at
 * its own x. The tests cover opening with a plain click, storing one item with a sneaking click on
 * an open case, taking it back, swapping, redstone powering both halves, breaking, and refusing
 * placement under a solid block. The stored item is mirrored into ArctanianDisplayCaseSavedData,
 * which survives a save and load and refills an empty case. Watchers of a chunk are sent its cases
 * five times, and the renderer draws a coloured field item and the stored item.
 */
package com.galtalin.displaycase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.displaycase.block.ArctanianDisplayCaseBlock;
import com.galtalin.displaycase.block.entity.ArctanianDisplayCaseBlockEntity;
import com.galtalin.displaycase.block.entity.ArctanianDisplayCaseSavedData;
import com.galtalin.testkit.Host;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class DisplayCaseTest {
    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    private static Block block(String path) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    /** The host's right-click with the main hand on a block's top face. */
    private static void click(ServerPlayer player, BlockPos pos) {
        // The hit lands at the centre of the top face, x + 0.5, y + 1, z + 0.5, on the UP side
        // with the inside flag false, as a click from above would.
        player.gameMode.useItemOn(player.m_9236_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false));
    }

    /** A player at x, 64, 0.5 (facing +Z) who places the given case item on iron at x, 63, 3: the case stands at x, 64-65, 3. */
    private static ServerPlayer placeCase(int x, String caseItem) {
        ServerLevel level = Host.overworld();
        ServerPlayer player = Host.player(x + 0.5, 64, 0.5);
        // The ground is set with flag 3 at z = 3, two and a half blocks ahead of the player at z =
        // 0.5; clicking its top face places the case one block up.
        BlockPos ground = new BlockPos(x, 63, 3);
        level.m_7731_(ground, Blocks.f_50075_.m_49966_(), 3);
        // The hand holds one case item, so placement uses it up, and a refusal leaves it counted
        // in the inventory.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item(caseItem)));
        click(player, ground);
        return player;
    }

    /**
     * Casts whatever block entity stands at bottom, so it is only called on positions holding a
     * case bottom.
     */
    private static ArctanianDisplayCaseBlockEntity caseAt(BlockPos bottom) {
        return (ArctanianDisplayCaseBlockEntity) Host.overworld().m_7702_(bottom);
    }

    /**
     * Sums stack sizes over every inventory slot holding item, not just the hand.
     */
    static int count(ServerPlayer player, Item item) {
        int total = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item)) total += stack.m_41613_();
        }
        return total;
    }

    /**
     * Counts block-entity data packets for exactly this position among all packets sent on the
     * player's connection so far; the tests compare totals before and after an action.
     */
    private static long packetsFor(ServerPlayer player, BlockPos pos) {
        return player.f_8906_.getSentPackets().stream()
                .filter(p -> p instanceof ClientboundBlockEntityDataPacket data && data.getPos().equals(pos)).count();
    }

    /** Place, open by the top half, store one item (mirrored and sent), take it back, break, redstone. */
    @Test
    void placeOpenStoreTakeBreakAndPower() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = placeCase(16000, "arctanian_display_case");
        BlockPos bottom = new BlockPos(16000, 64, 3);
        BlockPos top = bottom.m_7494_();
        BlockState topState = level.m_8055_(top);
        assertSame(block("arctanian_display_case"), level.m_8055_(bottom).m_60734_());
        assertSame(block("arctanian_display_case_top"), topState.m_60734_());
        // The player stands at z 0.5 and the case at z 3, so facing NORTH turns the front toward
        // the player.
        assertEquals(Direction.NORTH, topState.m_61143_(ArctanianDisplayCaseBlock.FACING), "faces the player");

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // A plain click with an empty hand on the top half opens both halves.
        click(player, top);
        assertTrue(level.m_8055_(bottom).m_61143_(ArctanianDisplayCaseBlock.OPEN));
        assertTrue(level.m_8055_(top).m_61143_(ArctanianDisplayCaseBlock.OPEN));

        player.setShiftKeyDown(true);
        ItemStack coins = new ItemStack(item("arctanian_coin"), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, coins);
        // The packet total is taken before the store, so the later check sees only packets caused
        // by it.
        long before = packetsFor(player, bottom);
        click(player, top);
        // The held stack object itself drops from 3 to 2: one coin goes into the case, not the
        // whole stack.
        assertEquals(2, coins.m_41613_());
        assertSame(item("arctanian_coin"), caseAt(bottom).getStoredItem().m_41720_());
        assertEquals(1, caseAt(bottom).getStoredItem().m_41613_());
        assertEquals(1, ArctanianDisplayCaseSavedData.get(level).get(bottom).m_41613_(), "mirrored in the level's saved data");
        assertTrue(packetsFor(player, bottom) > before, "the change is sent to the players");

        // Sneak is still on from above, so the empty-hand sneaking click on the bottom takes the
        // coin out. The two leftover coins went when the hand was replaced, so the count of 1 is
        // the returned coin.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        click(player, bottom);
        assertTrue(caseAt(bottom).getStoredItem().m_41619_());
        assertTrue(ArctanianDisplayCaseSavedData.get(level).get(bottom).m_41619_());
        assertEquals(1, count(player, item("arctanian_coin")), "given back to the empty hand");

        // redstone beside the top half powers both halves
        level.m_7731_(top.m_121945_(Direction.EAST), Blocks.REDSTONE_BLOCK.m_49966_(), 3);
        assertTrue(level.m_8055_(bottom).m_61143_(ArctanianDisplayCaseBlock.POWERED));
        assertTrue(level.m_8055_(top).m_61143_(ArctanianDisplayCaseBlock.POWERED));

        // Still sneaking on the open case, so this click stores one coin again before the top half
        // is destroyed.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("arctanian_coin")));
        click(player, bottom);
        player.gameMode.destroyBlock(top);
        assertTrue(level.m_8055_(top).m_60795_());
        assertTrue(level.m_8055_(bottom).m_60795_());
        // The drop search covers only the bottom's block space, and the only item found there is
        // the stored coin.
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, new AABB(bottom.m_123341_(), bottom.m_123342_(), bottom.m_123343_(), bottom.m_123341_() + 1, bottom.m_123342_() + 1, bottom.m_123343_() + 1), e -> true);
        assertEquals(List.of(item("arctanian_coin")), drops.stream().map(e -> e.m_32055_().m_41720_()).toList(), "the stored item drops; a top half has no loot");
        // Breaking also clears the saved-data entry.
        assertTrue(ArctanianDisplayCaseSavedData.get(level).get(bottom).m_41619_());
    }

    /** A case placed right under a solid block is refused, so the top half never overwrites that block. */
    @Test
    void placingUnderASolidBlockIsRefused() {
        ServerLevel level = Host.overworld();
        // The blocker sits at y 65, where the top half would go.
        BlockPos above = new BlockPos(16500, 65, 3);
        level.m_7731_(above, Blocks.f_50075_.m_49966_(), 3);
        ServerPlayer player = placeCase(16500, "arctanian_display_case");
        // Refusal leaves the bottom position empty, the blocker in place and the one case item
        // still in the inventory.
        assertTrue(level.m_8055_(new BlockPos(16500, 64, 3)).m_60795_());
        assertSame(Blocks.f_50075_, level.m_8055_(above).m_60734_());
        assertEquals(1, count(player, item("arctanian_display_case")));
    }

    /** Sneak-click rules: nothing while closed; swap when both hand and case hold an item. A coloured case places its own top. */
    @Test
    void closedCaseIgnoresSneakAndOpenCaseSwaps() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = placeCase(16100, "arctanian_display_case_red");
        BlockPos bottom = new BlockPos(16100, 64, 3);
        assertSame(block("arctanian_display_case_red_top"), level.m_8055_(bottom.m_7494_()).m_60734_());
        // Sneaking with a coin on the freshly placed case, which is closed: the click neither
        // stores nor opens.
        player.setShiftKeyDown(true);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("arctanian_coin")));
        click(player, bottom);
        assertTrue(caseAt(bottom).getStoredItem().m_41619_(), "closed: nothing stored");
        assertFalse(level.m_8055_(bottom).m_61143_(ArctanianDisplayCaseBlock.OPEN), "sneaking does not toggle");

        player.setShiftKeyDown(false);
        // The unsneaked click opens the case, and the sneaking click that follows stores the held
        // coin, emptying the hand.
        click(player, bottom);
        player.setShiftKeyDown(true);
        click(player, bottom);
        ItemStack scrap = new ItemStack(item("scrap"), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, scrap);
        // A sneaking click with 2 scrap on a case holding the coin swaps them: one scrap goes in,
        // the stack keeps 1, and the coin comes back to the inventory.
        click(player, bottom);
        assertSame(item("scrap"), caseAt(bottom).getStoredItem().m_41720_());
        assertEquals(1, scrap.m_41613_());
        assertEquals(1, count(player, item("arctanian_coin")), "the swapped-out item is given back");
    }

    /** The saved data keeps its entries through save and load; the block entity refills from it when its own slot is empty. */
    @Test
    void blockEntityRefillsFromSavedData() {
        ServerLevel level = Host.overworld();
        placeCase(16200, "arctanian_display_case");
        BlockPos bottom = new BlockPos(16200, 64, 3);
        // A fresh saved-data object, not the level's, holding 5 scrap at bottom; writing it with
        // m_7176_ and loading the tag back tests the round trip.
        ArctanianDisplayCaseSavedData data = new ArctanianDisplayCaseSavedData();
        data.put(bottom, new ItemStack(item("scrap"), 5));
        ArctanianDisplayCaseSavedData reloaded = ArctanianDisplayCaseSavedData.load(data.m_7176_(new CompoundTag()));
        // The reloaded data lists bottom under its chunk.
        assertEquals(List.of(bottom), reloaded.positionsInChunk(new ChunkPos(bottom)));
        // The level's saved data gets the reloaded entry, while the case itself was left empty by
        // placeCase.
        ArctanianDisplayCaseSavedData.get(level).put(bottom, reloaded.get(bottom));
        // The block entity is given an empty tag, so it has no stored item of its own and takes
        // one from the saved data.
        caseAt(bottom).m_142466_(new CompoundTag());
        ItemStack stored = caseAt(bottom).getStoredItem();
        assertSame(item("scrap"), stored.m_41720_());
        // The entry holds 5 but the case ends with 1, so the refill takes a single item.
        assertEquals(1, stored.m_41613_());
    }

    /** Chunk watch: a player who starts watching the chunk is sent its cases on ticks 3, 9, 15, 21 and 27. */
    @Test
    void watchingAChunkResendsItsCasesFiveTimes() {
        ServerLevel level = Host.overworld();
        placeCase(16300, "arctanian_display_case");
        BlockPos bottom = new BlockPos(16300, 64, 3);
        caseAt(bottom).setStoredItem(new ItemStack(item("scrap")));
        // x 16302 lies in chunk 1018 with the case at 16300 (16288 to 16303), and z 8 shares chunk
        // 0 with z 3, so both are in the chunk the viewer starts watching.
        BlockPos suitCase = new BlockPos(16302, 64, 8);
        level.m_7731_(suitCase, block("arctanian_suit_case").m_49966_(), 3);
        // One tick before the viewer joins keeps the setup's own sends ahead of the viewer's
        // arrival.
        Host.tick(1);
        ServerPlayer viewer = Host.player(16301.5, 64, 1.5);
        // nothing changes from here on, so what the viewer gets is the watch's resending
        Host.tick(2);
        // Ticks 1 and 2 after joining send nothing, and the third brings the first packet.
        assertEquals(0, packetsFor(viewer, bottom));
        Host.tick(1);
        assertEquals(1, packetsFor(viewer, bottom));
        assertTrue(packetsFor(viewer, suitCase) > 0, "suit cases are resent too");
        // 30 more ticks reach tick 33 after joining. Sends on ticks 3, 9, 15, 21 and 27, six
        // apart, make 5, and the count of 5 shows none follows on 33.
        Host.tick(30);
        assertEquals(5, packetsFor(viewer, bottom));
        // The last packet for the case is found by reducing to the final match, and it must carry
        // the StoredItem entry.
        ClientboundBlockEntityDataPacket last = (ClientboundBlockEntityDataPacket) viewer.f_8906_.getSentPackets().stream()
                .filter(p -> p instanceof ClientboundBlockEntityDataPacket data && data.getPos().equals(bottom))
                .reduce((a, b) -> b).orElseThrow();
        assertTrue(last.m_131708_().m_128441_("StoredItem"));
    }

    /** Renderer: a client case holding an item (from the server's packet) draws the coloured field and the item. */
    @Test
    void rendererDrawsFieldAndStoredItem() {
        placeCase(16400, "arctanian_display_case_red");
        BlockPos bottom = new BlockPos(16400, 64, 3);
        caseAt(bottom).setStoredItem(new ItemStack(item("scrap")));
        ClientLevel client = new ClientLevel(Level.OVERWORLD);
        // The client level gets the same block state as the server, so it creates its own case
        // block entity.
        client.m_7731_(bottom, Host.overworld().m_8055_(bottom), 3);
        ArctanianDisplayCaseBlockEntity shown = (ArctanianDisplayCaseBlockEntity) client.m_7702_(bottom);
        // The server case's update packet is handed straight to the client case, with no
        // connection, as its data.
        shown.onDataPacket(null, caseAt(bottom).getUpdatePacket());

        Minecraft minecraft = Minecraft.m_91087_();
        // The record of rendered items is cleared, so the two entries below come from this render
        // alone.
        minecraft.m_91291_().clearRendered();
        // Render is called with the camera at 16400.5, 65, 1.5, in front of the case, and must
        // report true.
        assertTrue(minecraft.m_167982_().render(shown, 0.0F, new PoseStack(), minecraft.m_91269_().m_110104_(),
                new Vec3(16400.5, 65, 1.5)));
        List<ItemRenderer.Rendered> drawn = minecraft.m_91291_().rendered();
        assertEquals(2, drawn.size());
        // Draw order is fixed: the field item first, then the stored scrap.
        assertSame(DisplayCaseMod.ARCTANIAN_DISPLAY_FIELD_ITEM.get(), drawn.get(0).stack().m_41720_());
        assertEquals(15, drawn.get(0).stack().m_41783_().m_128451_("CustomModelData"), "red is the 15th colour");
        assertSame(item("scrap"), drawn.get(1).stack().m_41720_());
    }
}
