/*
 * Checks The Witness. A use starts recording the player's item movements. A second use stops the
 * recording and prints a header, an event count and one prefixed line per event. The tests drive
 * real pickups, tosses and quick-moves through an opened furnace menu. They check which moves are
 * logged, including that a pickup while a container is open counts once. The last test follows a
 * recording through death and logout.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class TheWitnessTest {
    private static final String RAW = "arctanias_vault:raw_arctanium";

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    private static List<String> chat(ServerPlayer player) {
        return player.getChatMessages().stream().map(Component::getString).toList();
    }

    /**
     * Starts a recording. The inventory is emptied first so the item sits in slot 0 and the next
     * pickup lands in hotbar slot 1.
     */
    private static ServerPlayer witness(double x) {
        ServerPlayer player = Host.player(x, 64, 0.5);
        player.m_150109_().m_6211_(); // whatever a login handed out
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("arctanias_vault:the_witness")));
        player.useItem(InteractionHand.MAIN_HAND);
        return player;
    }

    /** Pickups, drops and moves into and out of a clicked container are logged, and printed when turned off. */
    @Test
    void recordsPickupsDropsAndContainerMovesThenPrints() throws Exception {
        ServerLevel level = Host.overworld();
        ServerPlayer player = witness(-44999.5);
        assertTrue(chat(player).contains("The Witness began recording."));

        level.m_7967_(new ItemEntity(level, -44999.5, 64, 0.5, new ItemStack(item(RAW), 5)));
        Host.tick(1);
        assertEquals(5, player.m_150109_().m_8020_(1).m_41613_(), "picked up into hotbar slot 1");
        player.m_150109_().f_35977_ = 1;
        // One item is tossed from slot 1, leaving 4 for the container moves.
        player.tossSelected(false);
        player.m_150109_().f_35977_ = 0;

        BlockPos pos = new BlockPos(-44999, 64, 0);
        // The block placed here names the container in the log. The expected lines give its id.
        level.m_7731_(pos, Blocks.f_50075_.m_49966_(), 3);
        FurnaceBlockEntity furnace = new FurnaceBlockEntity(pos, level.m_8055_(pos));
        level.setBlockEntity(furnace);
        player.gameMode.useItemOn(level, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(-44998.5, 64.5, 0.5), Direction.WEST, pos, false));
        // FurnaceMenu requires a ContainerData with 4 values. Returning zeros and ignoring writes
        // is enough here.
        ContainerData data = new ContainerData() {
            public int m_6413_(int index) { return 0; }
            public void m_8050_(int index, int value) { }
            public int m_6499_() { return 4; }
        };
        // The menu is built on the placed furnace's block entity, so each move is tied to that
        // block.
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inv, p) -> new FurnaceMenu(id, inv, furnace, data), Component.m_237113_("Furnace")));
        assertTrue(player.f_36096_ instanceof FurnaceMenu);

        player.f_36096_.m_150399_(31, 0, ClickType.QUICK_MOVE, player); // hotbar slot 1 into the input
        // The quick-move puts all 4 items into input slot 0.
        assertEquals(4, furnace.m_8020_(0).m_41613_());
        Host.tick(1);
        Thread.sleep(100);
        Host.tick(1); // the wall-clock recheck
        // Menu slot 0 is the furnace input. Quick-moving it sends the 4 items back to the
        // inventory.
        player.f_36096_.m_150399_(0, 0, ClickType.QUICK_MOVE, player);
        player.m_6915_(); // closing rechecks once more

        player.useItem(InteractionHand.MAIN_HAND);
        List<String> lines = chat(player);
        assertTrue(lines.contains("===== The Witness ====="));
        // There are 4 events in order: pick up 5, drop 1, put in 4, take out 4.
        assertTrue(lines.contains("Events: 4"));
        String[] expected = {"Picked Up - 5x " + RAW, "Dropped - 1x " + RAW,
                "Put in - 4x " + RAW + " to minecraft:iron_block", "Took Out - 4x " + RAW + " from minecraft:iron_block"};
        for (String line : expected) {
            // Each line starts with a prefix that ends in "] ", so the test matches on the suffix.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] " + line)), line + " in " + lines);
        }
    }

    /** A pickup while a container is open is logged once, not also as taken out of that container. */
    @Test
    void pickupWithContainerOpenIsNotAlsoTakenOut() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = witness(-44799.5);
        // This menu gets its own container and is not tied to any block.
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inv, p) -> new FurnaceMenu(id, inv), Component.m_237113_("Furnace")));
        level.m_7967_(new ItemEntity(level, -44799.5, 64, 0.5, new ItemStack(item(RAW), 5)));
        Host.tick(1);
        player.m_6915_(); // closing rechecks
        player.useItem(InteractionHand.MAIN_HAND);
        // Only the pickup is counted. The close recheck must not log it again as a take-out.
        assertTrue(chat(player).contains("Events: 1"), chat(player).toString());
    }

    /** The recording survives death (clone) and a logout stops it without printing. */
    @Test
    void survivesDeathAndStopsSilentlyOnLogout() {
        ServerPlayer player = witness(-44899.5);
        // 1000 damage kills the player, and the respawned clone must still be recording.
        player.m_6469_(player.m_269291_().m_269093_(), 1000.0F);
        ServerPlayer fresh = Host.server().m_6846_().respawn(player, true);
        assertTrue(TheWitnessEvents.isWitnessActive(fresh));
        // Logging out ends the recording but prints nothing.
        Host.server().m_6846_().remove(fresh);
        assertFalse(TheWitnessEvents.isWitnessActive(fresh));
        assertFalse(chat(fresh).contains("===== The Witness ====="));
    }
}
