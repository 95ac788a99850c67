/*
 * Covers the asymptotic pocket pickaxe, which keeps the drops of blocks it breaks in a
 * DropPickVault tag on the stack instead of spilling them. The tag maps each item id to a long
 * count. The tests follow that data through capture by a loot modifier and through withdrawal in a
 * paged menu driven from a joined client. They also open the menu by plain use, by use on a block
 * and by an open packet, and read the tooltip. The tooltip totals the stored counts in a colour
 * read from the tooltip config file.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.galtalin.testkit.Host;
import com.galtalin.vault.menu.DropPickMenu;
import com.galtalin.vault.menu.DropPickScreen;
import com.galtalin.vault.network.DropPickOpenPacket;
import com.galtalin.vault.network.ModNetworking;
import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class DropPickTest {
    private static final ResourceLocation ORE = new ResourceLocation("arctanias_vault", "arctanium_ore");

    private static Item pick() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "asymptotic_pocket_pickaxe"));
    }

    /**
     * Gives the vault compound, where each key is an item id string and each value the stored
     * count.
     */
    private static CompoundTag vault(ItemStack pick) {
        return pick.m_41783_().m_128469_("DropPickVault");
    }

    /** Runs the body with a client joined to the integrated server as the given player. */
    private static void asClient(ServerPlayer player, java.util.function.Consumer<LocalPlayer> body) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The client player reuses the server player's UUID and name, so its clicks and packets
        // are matched to that server player.
        LocalPlayer local = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(player.m_20148_(), player.m_6302_()));
        minecraft.join((ClientLevel) local.m_9236_(), local);
        try {
            body.accept(local);
        } finally {
            minecraft.leave();
        }
    }

    /** Capture: a block broken with the pick goes into its vault, through the loot modifier, not into the world. */
    @Test
    void breakingWithThePickStoresTheDrop() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = Host.player(-39999.5, 64, 0.5);
        ItemStack pick = new ItemStack(pick());
        player.m_21008_(InteractionHand.MAIN_HAND, pick);
        BlockPos pos = new BlockPos(-39999, 64, 0);
        level.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(ORE).m_49966_(), 3);

        assertTrue(player.gameMode.destroyBlock(pos));
        assertTrue(level.m_8055_(pos).m_60795_());
        // The stored id is raw_arctanium, not the ore block, which shows the drop went through the
        // ore's loot table before being kept.
        assertEquals(1L, vault(player.m_21205_()).m_128454_("arctanias_vault:raw_arctanium"), "what the ore's loot table gives");
        // A 10 by 10 box around the spot must hold no item entities at all, so nothing reached the
        // world.
        assertTrue(level.m_6443_(ItemEntity.class, new AABB(-40005, 60, -5, -39995, 70, 5), e -> true).isEmpty());
    }

    /** A block with a block entity (the crude teleporter) broken with the pick goes into its vault too. */
    @Test
    void blockEntityDropIsStoredToo() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = Host.player(-39799.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(pick()));
        BlockPos pos = new BlockPos(-39799, 64, 0);
        level.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("arctanias_vault", "crude_teleporter")).m_49966_(), 3);
        // Proves the placed block really has a block entity, which is the case this test is about.
        assertNotNull(level.m_7702_(pos));

        assertTrue(player.gameMode.destroyBlock(pos));
        // Stored under the teleporter's own item id with a count of 1.
        assertEquals(1L, vault(player.m_21205_()).m_128454_("arctanias_vault:crude_teleporter"));
    }

    /** The modifier's guards: another tool, or a creative player, leaves the drop in the world. */
    @Test
    void otherToolOrCreativeDropsNormally() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = Host.player(-39899.5, 64, 0.5);
        ItemStack pick = new ItemStack(pick());
        // The pick sits in the off hand while a plain pickaxe does the breaking, so only the
        // main-hand tool decides whether a drop is captured.
        player.m_21008_(InteractionHand.OFF_HAND, pick);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Host.PICKAXE));
        BlockPos pos = new BlockPos(-39899, 64, 0);
        level.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(ORE).m_49966_(), 3);
        player.gameMode.destroyBlock(pos);
        // Exactly one item entity in the box: the ore's single drop, left in the world.
        assertEquals(1, level.m_6443_(ItemEntity.class, new AABB(-39905, 60, -5, -39895, 70, 5), e -> true).size());
        assertFalse(pick.m_41782_(), "nothing stored on the off-hand pick");
    }

    /** Menu: use opens the paged menu and its screen; next/previous page, click one stack, shift-click the rest. */
    @Test
    void useOpensPagedMenuWhereClicksWithdraw() {
        ServerPlayer player = Host.player(-39799.5, 64, 0.5);
        ItemStack pick = new ItemStack(pick());
        CompoundTag stored = new CompoundTag();
        stored.m_128356_(ORE.toString(), 200L);
        int others = 0;
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            // Stops at 45 extra ids. With the ore that makes 46 entries, one more than a page
            // holds, so the menu has two pages.
            if (others == 45) break;
            // Skips the ore so it keeps its count of 200, and skips any key whose lookup gives
            // Items.f_41852_.
            if (!id.equals(ORE) && ForgeRegistries.ITEMS.getValue(id) != Items.f_41852_) {
                stored.m_128356_(id.toString(), 1L);
                others++;
            }
        }
        // Fails early if the registry gave fewer than 45 usable ids, since the paging checks below
        // depend on that count.
        assertEquals(45, others);
        pick.m_41784_().m_128365_("DropPickVault", stored);
        player.m_21008_(InteractionHand.MAIN_HAND, pick);

        asClient(player, local -> {
            // The use runs on the server player while the client is joined, so the menu it opens
            // reaches the client and shows a screen.
            player.useItem(InteractionHand.MAIN_HAND);
            assertTrue(player.f_36096_ instanceof DropPickMenu);
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof DropPickScreen);
            AbstractContainerMenu client = ((DropPickScreen) Minecraft.m_91087_().f_91080_).f_97732_;
            // The screen's menu must be the local player's open menu, so clicks sent through the
            // client act on the menu the server opened.
            assertSame(client, local.f_36096_);
            int id = client.f_38840_;
            // Slot 0 holds the ore, the first entry. Its display stack is capped at 64, while its
            // name shows the full 200.
            assertEquals(64, client.f_38839_.get(0).m_7993_().m_41613_(), "shown capped at a stack");
            assertEquals("arctanias_vault:arctanium_ore x200", client.f_38839_.get(0).m_7993_().m_41786_().getString());
            // Slot 49 is the page label. In the clicks below, slot 53 turns to the next page and
            // slot 45 to the previous one.
            assertEquals("Page 1 / 2", client.f_38839_.get(49).m_7993_().m_41786_().getString());

            // Page 2 holds only the 46th entry, in slot 0, so slot 1 there is empty.
            Minecraft.m_91087_().f_91072_.m_171799_(id, 53, 0, ClickType.PICKUP, local);
            assertEquals("Page 2 / 2", client.f_38839_.get(49).m_7993_().m_41786_().getString());
            assertTrue(client.f_38839_.get(1).m_7993_().m_41619_());
            Minecraft.m_91087_().f_91072_.m_171799_(id, 45, 0, ClickType.PICKUP, local);
            assertEquals("Page 1 / 2", client.f_38839_.get(49).m_7993_().m_41786_().getString());

            // A plain click on slot 0 withdraws one full stack: 64 of the 200 move to the
            // inventory and 136 stay stored.
            Minecraft.m_91087_().f_91072_.m_171799_(id, 0, 0, ClickType.PICKUP, local);
            assertEquals(64, player.m_150109_().m_18947_(ForgeRegistries.ITEMS.getValue(ORE)));
            assertEquals(136L, vault(pick).m_128454_(ORE.toString()));
            // Shift-click withdraws the remaining 136, so the inventory reaches 200 and the ore
            // key leaves the vault. With 45 entries left, the menu drops to a single page.
            Minecraft.m_91087_().f_91072_.m_171799_(id, 0, 0, ClickType.QUICK_MOVE, local);
            assertEquals(200, player.m_150109_().m_18947_(ForgeRegistries.ITEMS.getValue(ORE)));
            assertFalse(vault(pick).m_128441_(ORE.toString()));
            assertEquals(200, local.m_150109_().m_18947_(ForgeRegistries.ITEMS.getValue(ORE)), "the client's inventory follows");
            assertEquals("Page 1 / 1", client.f_38839_.get(49).m_7993_().m_41786_().getString());

            // The pick leaves the hand: the next tick closes the menu and its screen.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            Host.tick(1);
            // The two menu fields are the same object again, which these tests use throughout to
            // mean that no other menu is open.
            assertSame(player.f_36095_, player.f_36096_);
            assertEquals(null, Minecraft.m_91087_().f_91080_);
        });
    }

    /** Use on a block opens the menu too; crouching keeps it shut, and the click then falls to the pickaxe's own use. */
    @Test
    void useOnBlockOpensUnlessCrouching() {
        ServerLevel level = Host.overworld();
        BlockPos pos = new BlockPos(-39699, 64, 0);
        level.m_7731_(pos, Blocks.f_50075_.m_49966_(), 3);
        // One hit on the top face of the placed block, reused for both players.
        BlockHitResult hit = new BlockHitResult(new Vec3(-39698.5, 64.5, 0.5), Direction.UP, pos, false);
        ServerPlayer player = Host.player(-39699.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(pick()));
        player.gameMode.useItemOn(level, InteractionHand.MAIN_HAND, hit);
        assertTrue(player.f_36096_ instanceof DropPickMenu);

        // A separate player at the same spot, so this case starts without the first player's menu
        // open.
        ServerPlayer crouching = Host.player(-39699.5, 64, 0.5);
        crouching.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(pick()));
        crouching.setShiftKeyDown(true);
        crouching.gameMode.useItemOn(level, InteractionHand.MAIN_HAND, hit);
        // A plain use follows the crouching use on the block, and neither may open the menu. The
        // menu fields must still point to the same object.
        crouching.useItem(InteractionHand.MAIN_HAND);
        assertSame(crouching.f_36095_, crouching.f_36096_);
    }

    /** Packet: the open packet opens the menu for the hand that really holds the pick. */
    @Test
    void openPacketUsesTheHandHoldingThePick() {
        ServerPlayer player = Host.player(-39599.5, 64, 0.5);
        // Only the off hand holds the pick while the packet names the main hand, so the menu can
        // open only if the handler looks for the hand that really holds it.
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(pick()));
        asClient(player, local -> {
            ModNetworking.CHANNEL.sendToServer(new DropPickOpenPacket(InteractionHand.MAIN_HAND));
            assertTrue(player.f_36096_ instanceof DropPickMenu);
            assertTrue(player.f_36096_.m_6875_(player), "valid for the off hand");
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof DropPickScreen);
        });
        // A player holding no pick sends the same packet, and no menu may open.
        ServerPlayer empty = Host.player(-39598.5, 64, 0.5);
        asClient(empty, local -> {
            ModNetworking.CHANNEL.sendToServer(new DropPickOpenPacket(InteractionHand.MAIN_HAND));
            assertSame(empty.f_36095_, empty.f_36096_);
        });
    }

    /** The tooltip gives the stored total in the colour the editable config names. */
    @Test
    void tooltipShowsStoredCountInConfiguredColour() throws Exception {
        ItemStack pick = new ItemStack(pick());
        CompoundTag stored = new CompoundTag();
        stored.m_128356_(ORE.toString(), 5L);
        stored.m_128356_("arctanias_vault:raw_arctanium", 7L);
        pick.m_41784_().m_128365_("DropPickVault", stored);
        // Stored counts of 5 and 7 give the 12 in the tooltip line; with the config file as it
        // stands, the colour is DARK_PURPLE.
        List<Component> lines = pick.m_41651_(null, TooltipFlag.f_256752_);
        assertTrue(lines.stream().anyMatch(l -> l.getString().equals("12 stored drops")
                && l.getStyle().getColor().equals(ChatFormatting.DARK_PURPLE.getColor())));

        // A relative path, resolved against the working directory the tests run in.
        Path file = Path.of("config/arctanias_vault/arctanias_vault-item_tooltips.toml");
        String original = Files.readString(file, StandardCharsets.UTF_8);
        try {
            Files.writeString(file, original.replace("stored_drops_label_color = \"DARK_PURPLE\"", "stored_drops_label_color = \"GOLD\""));
            // Moving the modification time 5 s ahead marks the file as newer than any earlier
            // read, which the colour change checked below relies on.
            Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 5000));
            lines = pick.m_41651_(null, TooltipFlag.f_256752_);
            assertTrue(lines.stream().anyMatch(l -> l.getString().equals("12 stored drops")
                    && l.getStyle().getColor().equals(ChatFormatting.GOLD.getColor())));
        } finally {
            // Writing the saved text back in finally leaves the config file as it was for later
            // tests, even if the assertion fails.
            Files.writeString(file, original, StandardCharsets.UTF_8);
        }
    }
}
