package com.galtalin.vault.teleporter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.teleporter.client.TeleporterRemoteScreen;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The remote's screen and packets, and the teleporter's renderers. */
class TeleporterClientTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    /** Runs the body with the client joined as the player, holding a copy of the player's main-hand stack. */
    static void asClient(ServerPlayer player, Consumer<LocalPlayer> body) {
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, new GameProfile(player.m_20148_(), player.m_6302_()));
        MC.join(level, local);
        try {
            body.accept(local);
        } finally {
            MC.leave();
        }
    }

    /** A remote on the server player listing the given teleporters, in order. */
    static ItemStack remote(ServerPlayer player, TeleporterBlockEntity... teleporters) {
        ItemStack remote = new ItemStack(TeleporterTest.item("teleporter_remote"));
        for (TeleporterBlockEntity teleporter : teleporters) TeleporterRemoteData.add(remote, Host.overworld(), teleporter.m_58899_());
        player.m_21008_(InteractionHand.MAIN_HAND, remote);
        return remote;
    }

    static String lastActionBar(ServerPlayer player) {
        List<String> messages = TeleporterTest.actionBar(player);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Use opens the node grid; two left-clicks pair, a right-click unlinks, a double-click on a name
     *  renames; each reaches the server as the action packet, and the client's stack follows at once. */
    @Test
    void screenPairsUnlinksAndRenames() {
        ServerPlayer player = Host.player(34000.5, 64, -3);
        TeleporterBlockEntity a = TeleporterTest.place(player, new BlockPos(34000, 64, 0), 0F);
        TeleporterBlockEntity b = TeleporterTest.place(player, new BlockPos(34000, 64, 10), 0F);
        ItemStack remote = remote(player, a, b);
        asClient(player, local -> {
            local.useItem(InteractionHand.MAIN_HAND);
            TeleporterRemoteScreen screen = assertInstanceOf(TeleporterRemoteScreen.class, MC.f_91080_);
            List<String> texts = MC.renderFrame(0F, 0, 0).gui().texts.stream().map(GuiGraphics.Text::text).toList();
            assertTrue(texts.containsAll(List.of("TELEPORTER NETWORK", "1", "2", "2 Teleporters registered")), texts::toString);

            // The 427x240 window: a 403-wide panel with two columns; nodes at (33, 76) and (294, 88).
            screen.m_6375_(33 + 60, 76 + 20, 0);
            screen.m_6375_(294 + 60, 88 + 20, 0);
            assertTrue(a.isLinkedBackTo(b.m_58899_()) && b.isLinkedBackTo(a.m_58899_()));
            assertEquals(1, TeleporterRemoteData.partnerIndex(remote, 0));
            assertEquals(1, TeleporterRemoteData.partnerIndex(local.m_21205_(), 0));
            assertEquals("Teleporter 1 linked to Teleporter 2.", lastActionBar(player));

            screen.m_6375_(294 + 60, 88 + 20, 1);
            assertFalse(a.isLinked() || b.isLinked());
            assertEquals(-1, TeleporterRemoteData.partnerIndex(remote, 0));
            assertEquals(-1, TeleporterRemoteData.partnerIndex(local.m_21205_(), 1));
            assertEquals("Teleporter link removed.", lastActionBar(player));

            screen.m_6375_(33 + 30, 76 + 5, 0);
            screen.m_6375_(33 + 30, 76 + 5, 0);
            for (int i = 0; i < 3; i++) MC.pressKey(259, true);
            for (char c : " §Gate".toCharArray()) screen.m_5534_(c, 0);
            MC.pressKey(257, true);
            assertEquals("Teleporte Gate", TeleporterRemoteData.get(remote, 0).name);
            assertEquals("Teleporte Gate", TeleporterRemoteData.get(local.m_21205_(), 0).name);
            assertEquals("Renamed to Teleporte Gate.", lastActionBar(player));
        });
    }

    /** The server pairs only loaded teleporters of one dimension, detaching old partners; unlinks; renames
     *  with control characters and '§' removed (blank gives the default); the off hand is honoured. */
    @Test
    void serverActionsCheckAndMirror() {
        ServerPlayer player = Host.player(34100.5, 64, -3);
        TeleporterBlockEntity a = TeleporterTest.place(player, new BlockPos(34100, 64, 0), 0F);
        TeleporterBlockEntity b = TeleporterTest.place(player, new BlockPos(34100, 64, 10), 0F);
        TeleporterBlockEntity c = TeleporterTest.place(player, new BlockPos(34100, 64, 20), 0F);
        ItemStack remote = remote(player, a, b, c);
        TeleporterRemoteData.add(remote, Host.overworld(), new BlockPos(34100, 64, 30));
        CompoundTag tag = remote.m_41783_();
        TeleporterRemoteData.add(remote, Host.overworld(), new BlockPos(34100, 64, 40));
        tag.m_128359_("GaltalinTeleporterNode4Dim", "minecraft:the_nether");
        asClient(player, local -> {
            TeleporterRemoteNetworking.sendAction(InteractionHand.MAIN_HAND, TeleporterRemoteActionPacket.PAIR, 0, 1, "");
            TeleporterRemoteNetworking.sendAction(InteractionHand.MAIN_HAND, TeleporterRemoteActionPacket.PAIR, 0, 2, "");
            assertFalse(b.isLinked(), "a's old partner is detached");
            assertTrue(a.isLinkedBackTo(c.m_58899_()) && c.isLinkedBackTo(a.m_58899_()));
            assertEquals(List.of(2, -1, 0), List.of(TeleporterRemoteData.partnerIndex(remote, 0),
                    TeleporterRemoteData.partnerIndex(remote, 1), TeleporterRemoteData.partnerIndex(remote, 2)));

            TeleporterRemoteNetworking.sendAction(InteractionHand.MAIN_HAND, TeleporterRemoteActionPacket.PAIR, 0, 3, "");
            assertEquals("Both Teleporters must be loaded before their link can be changed.", lastActionBar(player));
            TeleporterRemoteNetworking.sendAction(InteractionHand.MAIN_HAND, TeleporterRemoteActionPacket.PAIR, 0, 4, "");
            assertEquals("Teleporters must be in the same dimension to pair.", lastActionBar(player));
            TeleporterRemoteNetworking.sendAction(InteractionHand.MAIN_HAND, TeleporterRemoteActionPacket.UNLINK, 3, -1, "");
            assertEquals("That Teleporter is not currently loaded.", lastActionBar(player));
            assertTrue(a.isLinkedBackTo(c.m_58899_()), "refused requests change nothing");

            TeleporterRemoteNetworking.sendAction(InteractionHand.MAIN_HAND, TeleporterRemoteActionPacket.RENAME, 2, -1, " §bHall\u0007 ");
            assertEquals("bHall", TeleporterRemoteData.get(remote, 2).name);
            TeleporterRemoteNetworking.sendAction(InteractionHand.MAIN_HAND, TeleporterRemoteActionPacket.RENAME, 2, -1, "\t ");
            assertEquals("Renamed to Teleporter 3.", lastActionBar(player));
            int said = TeleporterTest.actionBar(player).size();
            TeleporterRemoteNetworking.sendAction(InteractionHand.MAIN_HAND, 9, 0, 1, "");
            TeleporterRemoteNetworking.sendAction(InteractionHand.MAIN_HAND, TeleporterRemoteActionPacket.RENAME, 7, -1, "x");
            assertEquals(said, TeleporterTest.actionBar(player).size(), "an unknown action or entry says nothing");

            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_21008_(InteractionHand.OFF_HAND, remote);
            TeleporterRemoteNetworking.sendAction(InteractionHand.OFF_HAND, TeleporterRemoteActionPacket.UNLINK, 2, -1, "");
            assertFalse(a.isLinked() || c.isLinked());
            assertEquals(-1, TeleporterRemoteData.partnerIndex(remote, 0));
        });
    }

    /** A teleporter on the client's level facing the given way, with the given animation loaded as the server sends it. */
    static TeleporterBlockEntity clientTeleporter(BlockPos pos, Direction facing, int state, int tick, boolean compression, int traveler) {
        ClientLevel level = MC.f_91073_;
        level.m_7731_(pos, TeleporterBootstrap.TELEPORTER.get().m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing), 3);
        TeleporterBlockEntity be = (TeleporterBlockEntity) level.m_7702_(pos);
        CompoundTag update = TeleporterTest.updateTag(state, tick, compression);
        update.m_128405_("CompressionTravelerId", traveler);
        be.handleUpdateTag(update);
        return be;
    }

    /** The renderer (registered through the fabricator's client events) draws the four parts, top and
     *  bottom moved apart by the animation, each turned by the facing, and leaves the shader colour neutral. */
    @Test
    void rendererDrawsPartsMovedAndTurned() {
        asClient(Host.player(34200.5, 64, -3), local -> {
            local.m_6034_(34200.5, 64, -3);
            TeleporterBlockEntity be = clientTeleporter(new BlockPos(34200, 64, 0), Direction.EAST, TeleporterBlockEntity.CLOSING, 2, true, -1);
            assertInstanceOf(TeleporterRenderer.class, MC.m_167982_().getRenderer(be));
            MC.m_91291_().clearRendered();
            MC.renderFrame(0.5F, 0, 0);
            List<Item> order = Stream.of("rails", "top", "top_emissive", "bottom").map(p -> TeleporterTest.item("teleporter_part_" + p)).toList();
            List<ItemRenderer.Rendered> parts = MC.m_91291_().rendered().stream().filter(r -> order.contains(r.stack().m_41720_())).toList();
            assertEquals(order, parts.stream().map(r -> r.stack().m_41720_()).toList());
            float rails = parts.get(0).pose().getTranslation(new Vector3f()).y;
            assertEquals(-0.5F, parts.get(1).pose().getTranslation(new Vector3f()).y - rails, 1e-4, "progress (2 + 0.5) / 5");
            assertEquals(0.5F, parts.get(3).pose().getTranslation(new Vector3f()).y - rails, 1e-4);
            Vector3f east = parts.get(3).pose().transformDirection(new Vector3f(1, 0, 0));
            assertEquals(-1F, east.z, 1e-5, "turned a quarter for east");
            assertArrayEquals(new float[] {1F, 1F, 1F, 1F}, RenderSystem.getShaderColor());
        });
    }

    /** Height of the player model in the frame (its drawn vertices). */
    static double playerHeight() {
        int before = MC.m_91269_().m_110104_().drawn().size();
        List<MultiBufferSource.Batch> all = MC.renderFrame(0F, 0, 0).buffers().drawn();
        List<MultiBufferSource.Batch> batches = all.subList(before, all.size()).stream()
                .filter(b -> b.type().texture() != null && b.type().texture().m_135815_().contains("entity/player")).toList();
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (MultiBufferSource.Batch batch : batches) {
            for (var v : batch.buffer().vertices()) {
                min = Math.min(min, v.y);
                max = Math.max(max, v.y);
            }
        }
        return max - min;
    }

    /** Traveller: while compressing, the recorded traveller is drawn squeezed between the rails; others are not. */
    @Test
    void travellerSqueezedWhileCompressing() {
        asClient(Host.player(34300.5, 64, -3), local -> {
            MC.f_91066_.setCameraType(CameraType.THIRD_PERSON_BACK);
            try {
                local.m_6034_(34300.5, 64, 0.5);
                BlockPos pos = new BlockPos(34300, 64, 0);
                clientTeleporter(pos, Direction.SOUTH, TeleporterBlockEntity.IDLE, 0, false, -1);
                double full = playerHeight();
                assertEquals(2.03, full, 0.01, "the drawn player");
                clientTeleporter(pos, Direction.SOUTH, TeleporterBlockEntity.CLOSING, 2, true, local.m_19879_() + 1);
                assertEquals(full, playerHeight(), 1e-6, "another player's trip");
                clientTeleporter(pos, Direction.SOUTH, TeleporterBlockEntity.CLOSING, 2, true, local.m_19879_());
                // Rails at 0.09375 + 0.4 and 2.35 - 0.4: the 1.905 model keeps 1.905 - 0.494 of its height.
                assertEquals((1.9052734375 - 0.49375) / 1.9052734375, playerHeight() / full, 1e-4);
                clientTeleporter(pos, Direction.SOUTH, TeleporterBlockEntity.IDLE, 0, false, local.m_19879_());
                assertEquals(full, playerHeight(), 1e-6, "the pose is popped after the player");
            } finally {
                MC.f_91066_.setCameraType(CameraType.FIRST_PERSON);
            }
        });
    }
}
