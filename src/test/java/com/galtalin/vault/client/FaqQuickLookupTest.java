/*
 * Each test joins a client world and renders tooltip frames for an item through
 * FaqQuickLookup.tooltip. It reads the drawn text, the fills, the triangle-fan buffer and the
 * current screen to follow the hold-to-open progress. Ctrl is pressed and released through the
 * client's key state. After each test Ctrl is released and the world is left, so no hold carries
 * over.
 */
package com.galtalin.vault.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexFormat;


import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import vazkii.patchouli.client.base.ClientTicker;
import vazkii.patchouli.client.book.gui.GuiBook;

/**
 * FaqQuickLookup is reached only through FaqQuickLookupMixin at the head of Patchouli's tooltip handler
 * (no mixin environment here), so each frame calls FaqQuickLookup.tooltip as that handler would, with
 * Patchouli's frame delta of one tick.
 */
class FaqQuickLookupTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    private static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    private static boolean frame(ItemStack stack) {
        // A delta of 1 makes every call count as one tick of hold time.
        ClientTicker.delta = 1.0F;
        return FaqQuickLookup.tooltip(new GuiGraphics(), stack, 100, 100);
    }

    @BeforeEach
    void join() {
        Host.client(9900.5, 64, 0.5);
    }

    @AfterEach
    void leave() {
        MC.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL, false);
        MC.leave();
    }

    /** Holding Ctrl over the scanner's tooltip for 10 ticks opens the FAQ book at the scanner's entry. */
    @Test
    void holdingLookupKeyOpensTheItemsEntry() {
        ItemStack scanner = stack("arctanias_vault:arctanian_scanner");
        GuiGraphics idle = new GuiGraphics();
        // Without the key the overlay still draws: the second text is the "Ctrl" label and there
        // are two fills.
        assertTrue(FaqQuickLookup.tooltip(idle, scanner, 100, 100), "overlay shown without the key");
        assertEquals("Ctrl", idle.texts.get(1).text());
        assertEquals(2, idle.fills.size());

        MC.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        // Ticks 1 to 9 must not open the book; the progress fan has 2 + 36·i vertices (±1), e.g.
        // 110 after 3 ticks.
        for (int i = 1; i < 10; i++) {
            BufferUploader.clearDrawn();
            frame(scanner);
            assertNull(MC.f_91080_, "open after " + i + " ticks");
            BufferUploader.Draw fan = BufferUploader.drawn().get(0);
            assertEquals(VertexFormat.Mode.TRIANGLE_FAN, fan.buffer().mode());
            assertEquals(2 + i * 36, fan.buffer().vertices().size(), 1, "wedge of " + i + "/10 of the circle");
        }
        // The tenth tick opens the book at the scanner's entry, on page 0.
        frame(scanner);
        GuiBook book = assertInstanceOf(GuiBook.class, MC.f_91080_);
        assertEquals(FaqQuickLookup.BOOK, book.getBook());
        assertEquals(new ResourceLocation("arctanias_vault", "arctanian_scanner"), book.getEntry());
        assertEquals(0, book.getPage());
        // With a screen open, the tooltip returns false.
        assertFalse(frame(scanner), "no overlay over an open book");
    }

    /** The hold restarts after a gap of over 250 ms or on release; an item the book doesn't know gets no overlay. */
    @Test
    void holdRestartsAfterGapOrRelease() throws Exception {
        // Stone has no book entry, so no overlay is drawn.
        assertFalse(frame(stack("minecraft:stone")));
        ItemStack scanner = stack("arctanias_vault:arctanian_scanner");
        MC.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        for (int i = 0; i < 9; i++) frame(scanner);
        // A 300 ms pause is over the 250 ms gap, so the next 9 frames start a new hold.
        Thread.sleep(300);
        for (int i = 0; i < 9; i++) frame(scanner);
        // Releasing the key also resets the hold, so only the tenth frame after pressing again
        // opens the book.
        MC.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL, false);
        frame(scanner);
        MC.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        for (int i = 0; i < 9; i++) frame(scanner);
        assertNull(MC.f_91080_);
        frame(scanner);
        assertInstanceOf(GuiBook.class, MC.f_91080_);
    }
}
