/*
 * Opens an asymptotic vault menu with clicks on a running server that has a joined client. It then
 * tests paging, sorting, withdrawing, depositing and search through slot clicks and screen input.
 * The vault is filled straight through its storage record, so counts larger than any stack can be
 * set up. After each step the test reads back the menu's display slots, the counts sent in data
 * slots and both inventories. The client joins before the vault is opened and leaves in a finally
 * block.
 */
package com.galtalin.vault.asymptotic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.menu.AsymptoticVaultMenu;
import com.galtalin.vault.menu.AsymptoticVaultScreen;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** The vault's menu and screen, opened by using an open vault. */
class AsymptoticVaultMenuTest {
    private static String name(AsymptoticVaultMenu menu, int slot) {
        // A display slot's name carries the entry's name and count, such as "Tome 42 x 2", while
        // control slots carry labels such as "Sort: Name".
        return menu.f_38839_.get(slot).m_7993_().m_41786_().getString();
    }

    private static void click(int slot, int button, ClickType type) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Clicks go through the client's game mode with the client menu's id, so they reach the
        // server the way player input does.
        minecraft.f_91072_.m_171799_(minecraft.f_91074_.f_36096_.f_38840_, slot, button, type, minecraft.f_91074_);
    }

    /** A vault at x, 64, 3 holding 100000 arrows, 100 blue ice, 5 netherite scrap, 48 named books of 2 and 1 deadman switch (52 entries). */
    private static AsymptoticVaultBlockEntity filledVault(ServerPlayer player, int x) {
        AsymptoticVaultTest.place(player, x, new ItemStack(AsymptoticVaultTest.item("asymptotic_vault")));
        ServerLevel level = Host.overworld();
        AsymptoticVaultBlockEntity vault = (AsymptoticVaultBlockEntity) level.m_7702_(new BlockPos(x, 64, 3));
        // Deposits go straight into this vault's storage record and bypass the menu.
        AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(level);
        AsymptoticVaultStorage.VaultRecord record = vault.getRecord();
        storage.deposit(record, new ItemStack(Items.f_42412_));
        // The arrow entry's count is then raised to 100000, more than any stack can carry.
        record.entries.get(0).count = 100000;
        storage.deposit(record, new ItemStack(Items.f_42363_, 100));
        storage.deposit(record, new ItemStack(Items.NETHERITE_SCRAP, 5));
        // 48 books named Tome 00 to Tome 47, two of each; with the three entries before them and
        // the switch after, that makes 52 entries.
        for (int i = 0; i < 48; i++) {
            ItemStack book = new ItemStack(Items.f_42517_, 2);
            book.m_41714_(Component.m_237113_(String.format("Tome %02d", i)));
            storage.deposit(record, book);
        }
        // The switch is the only entry from the arctanias_vault namespace, which the later
        // #arctanias search depends on.
        storage.deposit(record, new ItemStack(AsymptoticVaultTest.item("deadman_switch")));
        return vault;
    }

    /** Use opens menu and screen; pages, sort, withdraw by click, deposit by shift-click, search by packet; counts ride in data slots. */
    @Test
    void useOpensPagedSortableSearchableMenu() {
        ServerPlayer player = Host.player(21000.5, 64, 0.5);
        BlockPos anchor = new BlockPos(21000, 64, 3);
        filledVault(player, 21000);
        Minecraft minecraft = Minecraft.m_91087_();
        // The local player shares the server player's UUID and name, so the client acts as that
        // player.
        LocalPlayer local = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(player.m_20148_(), player.m_6302_()));
        minecraft.join((ClientLevel) local.m_9236_(), local);
        try {
            // A closed vault only starts opening; once open, the same click opens the menu and its screen.
            AsymptoticVaultTest.click(player, anchor);
            // After the first click, the open menu is still the player's own inventory menu.
            assertSame(player.f_36095_, player.f_36096_);
            Host.tick(60);
            AsymptoticVaultTest.click(player, anchor);
            assertTrue(player.f_36096_ instanceof AsymptoticVaultMenu);
            AsymptoticVaultScreen screen = (AsymptoticVaultScreen) minecraft.f_91080_;
            AsymptoticVaultMenu menu = screen.f_97732_;
            assertSame(menu, local.f_36096_);

            assertEquals("item.minecraft.arrow x 100000", name(menu, 0));
            assertEquals(100000L, menu.getDisplayCount(0), "four 16-bit parts, each sent as a short");
            // The total is 100000 + 100 + 5 + 48 × 2 + 1 = 100202.
            assertEquals("Stored 100202", name(menu, 49));
            // A page shows 45 entries in slots 0 to 44, so 52 entries take two pages; slot 45 in
            // the control row stays empty.
            assertEquals("Next Page 1/2", name(menu, 53));
            assertTrue(menu.f_38839_.get(45).m_7993_().m_41619_());
            GuiGraphics graphics = new GuiGraphics();
            screen.m_88315_(graphics, 0, 0, 0.0F);
            // The full count appears as drawn text at the first slot.
            assertTrue(graphics.texts.stream().anyMatch(t -> t.text().equals("100000")), "the count over the first slot");

            // Page 2 starts at entry 45, which is Tome 42 because three entries come before the
            // books. Tomes 42 to 47 and the switch fill slots 0 to 6.
            click(53, 0, ClickType.PICKUP);
            assertEquals("Tome 42 x 2", name(menu, 0));
            assertEquals("Deadman Switch x 1", name(menu, 6));
            assertTrue(menu.f_38839_.get(7).m_7993_().m_41619_());
            assertEquals(0L, menu.getDisplayCount(7));
            // Name order puts Deadman Switch first. The second click brings back the order the
            // withdraw steps rely on, with arrows at slot 0 and blue ice at slot 1.
            click(51, 0, ClickType.PICKUP);
            assertEquals("Sort: Name", name(menu, 51));
            assertEquals("Deadman Switch x 1", name(menu, 0));
            click(51, 0, ClickType.PICKUP);

            // Withdraw: a left click takes a stack, a right click one item; the display can't be picked up.
            click(0, 0, ClickType.PICKUP);
            click(1, 1, ClickType.PICKUP);
            assertEquals(64, player.m_150109_().m_18947_(Items.f_42412_));
            assertEquals(1, player.m_150109_().m_18947_(Items.f_42363_));
            // The withdrawn items go into the inventory, and the cursor stays empty.
            assertTrue(local.f_36096_.m_142621_().m_41619_());
            // 100000 − 64 leaves 99936 in the vault.
            assertEquals(99936L, menu.getDisplayCount(0));
            assertEquals(64, local.m_150109_().m_18947_(Items.f_42412_), "the client's inventory follows");

            // Shift-click from the inventory deposits, except the vault item itself.
            player.m_150109_().m_6836_(8, new ItemStack(AsymptoticVaultTest.item("asymptotic_vault")));
            player.f_36096_.m_38946_();
            // Menu slots 54 to 80 are inventory slots 9 to 35 and slots 81 to 89 are the hotbar,
            // so inventory slot 8 is menu slot 54 + 27 + 8 = 89.
            click(54 + 27 + 8, 0, ClickType.QUICK_MOVE);
            // The vault item refuses the quick move and stays in the inventory.
            assertEquals(1, player.m_150109_().m_18947_(AsymptoticVaultTest.item("asymptotic_vault")));
            int arrowSlot = 0;
            while (!player.m_150109_().f_35974_.get(arrowSlot).m_150930_(Items.f_42412_)) {
                arrowSlot++;
            }
            // The same mapping as above: hotbar slot i is 81 + i and main slot i is 54 + i − 9, so
            // inventory slot 12 is menu slot 57.
            click(arrowSlot < 9 ? 81 + arrowSlot : 54 + arrowSlot - 9, 0, ClickType.QUICK_MOVE);
            assertEquals(0, player.m_150109_().m_18947_(Items.f_42412_));
            // All 64 arrows went back, so the count is 100000 again.
            assertEquals(100000L, menu.getDisplayCount(0));

            // The search box sends every edit; a leading # matches the mod id, anything else the name.
            screen.m_6375_(screen.f_97735_ + 6, screen.f_97736_ - 14, 0);
            for (char c : "#arctanias".toCharArray()) {
                screen.m_5534_(c, 0);
            }
            // The server menu's query matches what was typed, so each keystroke reached the
            // server.
            assertEquals("#arctanias", ((AsymptoticVaultMenu) player.f_36096_).getSearchQuery());
            assertEquals("Deadman Switch x 1", name(menu, 0));
            assertTrue(menu.f_38839_.get(1).m_7993_().m_41619_());
            // Key 259 is backspace; ten presses clear the ten characters of #arctanias.
            for (int i = 0; i < 10; i++) {
                screen.m_7933_(259, 0, 0);
            }
            for (char c : "TOME 4".toCharArray()) {
                screen.m_5534_(c, 0);
            }
            // The match ignores case. TOME 4 finds Tome 40 to 47, eight entries in slots 0 to 7,
            // while names such as Tome 04 or Tome 14 don't contain it.
            assertEquals("Tome 40 x 2", name(menu, 0));
            assertEquals("Tome 47 x 2", name(menu, 7));
            assertTrue(menu.f_38839_.get(8).m_7993_().m_41619_());
        } finally {
            // Leaving in finally keeps the joined client from carrying into later tests, even when
            // an assertion fails.
            minecraft.leave();
        }
    }

    /** A withdrawal into a full inventory moves nothing and keeps the entry; what fits is taken, the rest stays stored. */
    @Test
    void fullInventoryKeepsTheRest() {
        ServerPlayer player = Host.player(21100.5, 64, 0.5);
        AsymptoticVaultBlockEntity vault = filledVault(player, 21100);
        BlockPos anchor = new BlockPos(21100, 64, 3);
        AsymptoticVaultTest.sneakClick(player, anchor);
        Host.tick(60);
        // After 60 ticks the vault is open, so this plain click opens the menu.
        AsymptoticVaultTest.click(player, anchor);
        // All 36 inventory slots are filled, so no arrow can fit.
        for (int i = 0; i < 36; i++) {
            player.m_150109_().m_6836_(i, new ItemStack(AsymptoticVaultTest.item("hennis_blade")));
        }
        player.f_36096_.m_150399_(0, 0, ClickType.PICKUP, player);
        // The largest entry is still the 100000 arrows, so nothing was taken.
        assertEquals(100000L, vault.getRecord().entries.stream().mapToLong(e -> e.count).max().getAsLong());
        // Slot 5 now holds 60 arrows, which leaves room for 4 more in that stack.
        player.m_150109_().m_6836_(5, new ItemStack(Items.f_42412_, 60));
        player.f_36096_.m_150399_(0, 0, ClickType.PICKUP, player);
        assertEquals(64, player.m_150109_().m_18947_(Items.f_42412_));
        // Only those 4 are taken: 100000 − 4 = 99996.
        assertEquals(99996L, ((AsymptoticVaultMenu) player.f_36096_).getDisplayCount(0));
    }
}
