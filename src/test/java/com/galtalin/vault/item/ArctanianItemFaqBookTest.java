/*
 * Joins a client to a fresh overworld client level and uses the FAQ book item in the main hand. It
 * checks that this opens the Patchouli book arctanias_vault:arctanian_item_faq as the current
 * screen, and that the book's JSON is on the classpath. Asking Patchouli for an id with no shipped
 * book must open nothing. The client always leaves in the finally block.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.galtalin.testkit.Host;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import vazkii.patchouli.api.PatchouliAPI;
import vazkii.patchouli.client.book.ClientBookRegistry;
import vazkii.patchouli.client.book.gui.GuiBook;

class ArctanianItemFaqBookTest {
    private static final ResourceLocation BOOK = new ResourceLocation("arctanias_vault", "arctanian_item_faq");

    private static ItemStack book() {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "arctanian_item_faq_book")));
    }

    /** Using the book on the client opens the Patchouli book, whose data the mod ships. */
    @Test
    void useOnClientOpensTheFaqBook() {
        Host.server();
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "FaqReader"));
        minecraft.join(level, player);
        try {
            player.m_21008_(InteractionHand.MAIN_HAND, book());
            // Counting the opened books first lets the test look for exactly one new entry, even
            // if earlier tests left books in the registry.
            int before = ClientBookRegistry.INSTANCE.getOpened().size();
            player.useItem(InteractionHand.MAIN_HAND);
            List<GuiBook> opened = ClientBookRegistry.INSTANCE.getOpened();
            assertEquals(before + 1, opened.size());
            // The newest entry is the last one in the list, and its book id must be the FAQ book.
            assertEquals(BOOK, opened.get(opened.size() - 1).getBook());
            assertTrue(minecraft.f_91080_ instanceof GuiBook);
            assertNotNull(getClass().getClassLoader().getResource("data/arctanias_vault/patchouli_books/arctanian_item_faq/book.json"));
            // This call goes through Patchouli's public API rather than the item, so it checks how
            // the registry itself handles an id with no data.
            PatchouliAPI.get().openBookGUI(new ResourceLocation("arctanias_vault", "no_such_book"));
            assertEquals(before + 1, ClientBookRegistry.INSTANCE.getOpened().size(), "a book not shipped opens nothing");
        } finally {
            // Leaving in finally runs even when an assertion fails, so the shared Minecraft
            // instance is never left joined for the next test.
            minecraft.leave();
        }
    }
}
