package com.galtalin.vault.riftlantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.client.RiftLanternRenderer;
import com.galtalin.vault.item.RiftLanternItem;
import com.galtalin.vault.riftlantern.RiftLanternNetworking.RiftLanternGuiPacket;
import com.galtalin.vault.riftlantern.client.RiftLanternScreen;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

/** The rift lantern: registration and channel, the screen, the server's slot actions and rift, the held light, the renderer. */
class RiftLanternTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    static Item lantern() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "rift_lantern"));
    }

    /** A server player at x, 64, z holding a fresh lantern in the main hand. */
    static ServerPlayer holder(double x, double z) {
        ServerPlayer player = Host.player(x, 64, z);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(lantern()));
        return player;
    }

    /** Runs the body with the client joined as the player (the login copies its inventory to the client). */
    static void asClient(ServerPlayer player, Consumer<LocalPlayer> body) {
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, new GameProfile(player.m_20148_(), player.m_6302_()));
        local.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        MC.join(level, local);
        try {
            body.accept(local);
        } finally {
            MC.leave();
        }
    }

    static void send(int action, int slot, int hand, String name) {
        RiftLanternNetworking.CHANNEL.sendToServer(new RiftLanternGuiPacket(action, slot, hand, name));
    }

    static String last(List<Component> messages) {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getString();
    }

    static List<String> texts() {
        return MC.renderFrame(0F, 0, 0).gui().texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /** The item (stack 1) is registered, and the channel carries the GUI packet to the server with the
     *  name cut to 32 characters on the wire. */
    @Test
    void registeredAndPacketCrossesChannel() {
        assertInstanceOf(RiftLanternItem.class, lantern());
        assertEquals(1, lantern().m_41459_());
        ServerPlayer player = holder(500.5, 40000.5);
        asClient(player, local -> send(0, 0, 0, "Ærøhall-" + "x".repeat(40)));
        assertEquals("Ærøhall-" + "x".repeat(24), RiftLanternData.pointName(player.m_21205_(), 0));
    }

    /** Use opens the screen with six rows, lock labels and the buttons; Enter saves, a click on a
     *  locked row unlocks it (and once the server's stack reaches the client, selects it), a click on a saved
     *  row makes it active, a double-click plus typing renames (committed locally and on the server), and
     *  Open, Close and Clear reach the server. */
    @Test
    void screenShowsRowsAndSendsEachAction() {
        ServerPlayer player = holder(500.5, 40100.5);
        player.f_36078_ = 5;
        asClient(player, local -> {
            local.useItem(InteractionHand.MAIN_HAND);
            RiftLanternScreen screen = assertInstanceOf(RiftLanternScreen.class, MC.f_91080_);
            List<String> texts = texts();
            assertTrue(texts.containsAll(List.of("Arctanian Rift Lantern", "Rift: closed", "1. Empty Rift Point",
                    "6. Empty Rift Point", "Open Rift", "Clear Slot", "Close Rift")), texts::toString);
            assertEquals(List.of("5 XP Levels", "10 XP Levels", "5 XP Levels", "10 XP Levels", "5 XP Levels"),
                    texts.stream().filter(t -> t.endsWith("XP Levels")).toList());

            // The 427x240 window: panel at (70, 16); rows at y 64 + 18 i; buttons at y 196.
            MC.pressKey(257, true);
            assertTrue(RiftLanternData.hasPoint(player.m_21205_(), 0), "Enter saves the selected row");
            assertEquals("Rift 1", RiftLanternData.pointName(player.m_21205_(), 0));
            screen.m_6375_(100, 82 + 5, 0);
            assertEquals(0, player.f_36078_);
            assertTrue(RiftLanternSlotSystem.isUnlocked(player.m_21205_(), 1));
            Host.tick(1);
            screen.m_6375_(100, 82 + 5, 0);
            assertEquals("Rift Slot 2 unlocked.", last(player.getActionBarMessages()), "selected, nothing sent");
            MC.pressKey(257, true);
            assertTrue(RiftLanternData.hasPoint(player.m_21205_(), 1));
            assertEquals(1, RiftLanternData.active(player.m_21205_()));
            Host.tick(1);

            screen.m_6375_(100, 64 + 5, 0);
            assertEquals(0, RiftLanternData.active(player.m_21205_()), "a click on a saved row makes it active");
            screen.m_6375_(100, 64 + 5, 0);
            for (int i = 0; i < 6; i++) MC.pressKey(259, true);
            for (char c : "§Gate".toCharArray()) screen.m_5534_(c, 0);
            MC.pressKey(257, true);
            assertEquals("Gate", RiftLanternData.pointName(local.m_21205_(), 0));
            assertEquals("Gate", RiftLanternData.pointName(player.m_21205_(), 0));

            screen.m_6375_(100, 196 + 5, 0);
            assertTrue(RiftLanternData.isOpen(player.m_21205_()));
            assertEquals("Rift to Gate opened", last(player.getChatMessages()));
            Host.tick(1);
            texts = texts();
            assertTrue(texts.containsAll(List.of("Rift: OPEN", "ACTIVE", "2. Rift 2")), texts::toString);
            assertEquals(4, texts.stream().filter(t -> t.endsWith("XP Levels")).count());

            screen.m_6375_(300, 196 + 5, 0);
            assertFalse(RiftLanternData.isOpen(player.m_21205_()));
            assertEquals("Rift to Gate closed", last(player.getChatMessages()));
            screen.m_6375_(200, 196 + 5, 0);
            assertFalse(RiftLanternData.hasPoint(player.m_21205_(), 0));
            assertFalse(RiftLanternData.hasPoint(local.m_21205_(), 0));
            MC.pressKey(256, true);
            assertNull(MC.f_91080_);
        });
    }

    /** Unlock: slots unlock in order for 5, 10, 5... levels taken from the player; refusals say why and
     *  change nothing; other actions on a locked slot are refused; the off hand is honoured; no lantern, no action. */
    @Test
    void unlockCostsLevelsInOrder() {
        ServerPlayer player = holder(500.5, 40200.5);
        ItemStack stack = player.m_21205_();
        player.f_36078_ = 17;
        asClient(player, local -> {
            send(5, 2, 0, "");
            assertEquals("Unlock previous Rift Slots first.", last(player.getActionBarMessages()));
            send(5, 1, 0, "");
            send(5, 1, 0, "");
            assertEquals("Rift Slot 2 is already unlocked.", last(player.getActionBarMessages()));
            send(5, 2, 0, "");
            assertEquals(2, player.f_36078_);
            assertEquals("Rift Slot 3 unlocked.", last(player.getActionBarMessages()));
            send(5, 3, 0, "");
            assertEquals("Need 5 levels to unlock Rift Slot 4.", last(player.getActionBarMessages()));
            send(5, 0, 0, "");
            assertEquals("Rift Slot 1 is already unlocked.", last(player.getActionBarMessages()));
            assertTrue(RiftLanternData.root(stack).m_128471_("UnlockedSlot3"));
            assertFalse(RiftLanternData.root(stack).m_128471_("UnlockedSlot4"));

            send(0, 3, 0, "");
            assertEquals("Rift Slot 4 is locked.", last(player.getActionBarMessages()));
            assertFalse(RiftLanternData.hasPoint(stack, 3));

            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_21008_(InteractionHand.OFF_HAND, stack);
            send(0, 2, 0, "Main");
            assertFalse(RiftLanternData.hasPoint(stack, 2), "the main hand holds no lantern");
            send(0, 2, 1, "Off");
            assertEquals("Off", RiftLanternData.pointName(stack, 2));
        });
    }

    /** Points and rift: save keeps position, dimension and facing and makes the slot active; rename
     *  cleans; open needs a saved slot, and the rift moves whoever steps in to the active point until closed;
     *  clearing the active slot leaves none active. */
    @Test
    void pointsSaveRenameOpenAndClose() {
        ServerPlayer player = holder(500.5, 40300.5);
        ItemStack stack = player.m_21205_();
        player.m_146922_(90F);
        player.m_146926_(10F);
        asClient(player, local -> {
            send(0, 0, 0, "  ");
            RiftLanternData.Location home = RiftLanternData.readPoint(stack, 0);
            assertEquals(List.of("minecraft:overworld", 500.5, 64.0, 40300.5, 90F, 10F),
                    List.of(home.dim, home.x, home.y, home.z, home.yaw, home.pitch));
            assertEquals(0, RiftLanternData.active(stack));
            send(6, 0, 0, "  Home  ");
            assertEquals("Home", RiftLanternData.pointName(stack, 0));
            send(1, 1, 0, "");
            assertEquals(0, RiftLanternData.active(stack), "slot 2 is locked and empty");

            send(4, 3, 0, "");
            assertEquals("Rift Slot 4 is locked.", last(player.getActionBarMessages()));
            player.m_6034_(510.5, 64, 40300.5);
            player.m_146922_(0F);
            send(4, 0, 0, "");
            assertTrue(RiftLanternData.isOpen(stack));
            assertEquals("Rift to Home opened", last(player.getChatMessages()));
            ServerPlayer traveller = Host.player(510.5, 64, 40302.5);
            Host.tick(1);
            assertEquals(List.of(500.5, 64.0, 40300.5, 90F), List.of(traveller.m_20185_(), traveller.m_20186_(),
                    traveller.m_20189_(), traveller.m_146908_()));

            send(2, 0, 0, "");
            assertFalse(RiftLanternData.isOpen(stack));
            assertEquals("Rift to Home closed", last(player.getChatMessages()));
            traveller.m_6034_(510.5, 64, 40302.5);
            Host.tick(1);
            assertEquals(510.5, traveller.m_20185_(), "a closed rift moves no one");

            send(4, 0, 0, "");
            send(3, 0, 0, "");
            assertFalse(RiftLanternData.hasPoint(stack, 0));
            assertFalse(RiftLanternData.isOpen(stack), "clearing the active point closes its rift");
            assertEquals(-1, RiftLanternData.active(stack));
            send(4, 0, 0, "");
            assertEquals("No Rift Point saved in Slot 1.", last(player.getActionBarMessages()));
            send(0, 0, 0, "Far");
            RiftLanternData.pointTag(stack, 0).m_128359_("Dim", "arctanias_vault:nowhere");
            send(4, 0, 0, "");
            assertFalse(RiftLanternData.isOpen(stack));
            assertEquals("The Rift Point's dimension cannot be reached.", last(player.getChatMessages()));
        });
    }

    static BlockState at(int x, int y, int z) {
        return Host.overworld().m_8055_(new BlockPos(x, y, z));
    }

    /** A lantern in the selected hotbar slot keeps a level-7 light at the feet (or the block above a
     *  solid one) on the server, removing the old one as the player moves; deselecting it removes the light. */
    @Test
    void heldLightFollowsTheFeet() {
        ServerPlayer player = holder(600.5, 40400.5);
        ServerLevel level = Host.overworld();
        Host.tick(1);
        assertSame(Blocks.LIGHT, at(600, 64, 40400).m_60734_());
        assertEquals(7, at(600, 64, 40400).m_61143_(LightBlock.LEVEL));

        level.m_7731_(new BlockPos(603, 64, 40400), Blocks.f_50075_.m_49966_(), 3);
        player.m_6034_(603.5, 64, 40400.5);
        Host.tick(1);
        assertSame(Blocks.f_50016_, at(600, 64, 40400).m_60734_());
        assertSame(Blocks.LIGHT, at(603, 65, 40400).m_60734_());

        player.m_150109_().f_35977_ = 1;
        Host.tick(1);
        assertSame(Blocks.f_50016_, at(603, 65, 40400).m_60734_());
    }

    /** A light block someone else placed stays when a lantern holder walks through it and on. */
    @Test
    void heldLightLeavesAnotherLightInPlace() {
        Host.overworld().m_7731_(new BlockPos(610, 64, 40400), Blocks.LIGHT.m_49966_(), 3);
        ServerPlayer player = holder(610.5, 40400.5);
        Host.tick(1);
        player.m_6034_(613.5, 64, 40400.5);
        Host.tick(1);
        assertSame(Blocks.LIGHT, at(610, 64, 40400).m_60734_());
        assertSame(Blocks.LIGHT, at(613, 64, 40400).m_60734_(), "the holder's own light");
    }

    /** Rotation angle (degrees) taking the pose a to the pose b. */
    static double turn(Matrix4f a, Matrix4f b) {
        Quaternionf q = new Matrix4f(b).mul(new Matrix4f(a).invert()).getNormalizedRotation(new Quaternionf());
        return Math.toDegrees(2 * Math.acos(Math.min(1.0, Math.abs(q.w))));
    }

    /** The held lantern is drawn by its renderer: the handle, the body swung by the keyframe cycle and
     *  the crystal, which spins only while the rift is open, each with the models registered for it. */
    @Test
    void rendererDrawsHandleSwingingBodyAndCrystal() {
        asClient(holder(700.5, 40500.5), local -> {
            MC.f_91073_.setGameTime(10);
            List<BakedModel> parts = List.of(
                    MC.m_91304_().getModel(RiftLanternRenderer.HANDLE_MODEL),
                    MC.m_91304_().getModel(RiftLanternRenderer.SWING_BODY_MODEL),
                    MC.m_91304_().getModel(new ResourceLocation("arctanias_vault", "item/rift_lantern_innercrystal")));
            assertFalse(parts.contains(MC.m_91304_().getMissingModel()), "the extra models are baked");
            for (boolean open : new boolean[] {false, true}) {
                RiftLanternData.setOpen(local.m_21205_(), open);
                MC.m_91291_().clearRendered();
                MC.renderFrame(0F, 0, 0);
                List<ItemRenderer.Rendered> drawn = MC.m_91291_().rendered().stream()
                        .filter(r -> parts.contains(r.model())).toList();
                assertEquals(parts, drawn.stream().map(ItemRenderer.Rendered::model).toList());
                // Time 10 is half of the first segment (0 to -10 degrees); the crystal turns 8 degrees a tick.
                assertEquals(5.0, turn(drawn.get(0).pose(), drawn.get(1).pose()), 1e-3);
                assertEquals(open ? 80.0 : 0.0, turn(drawn.get(1).pose(), drawn.get(2).pose()), 1e-3);
            }
        });
    }
}
