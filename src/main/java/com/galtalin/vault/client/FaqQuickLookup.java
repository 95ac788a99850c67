/*
 * Draws a quick-lookup hint next to an item tooltip and opens the matching Patchouli book entry
 * once the lookup key has been held long enough. resolve finds the entry for a stack in the fixed
 * BOOK. tooltip feeds the shared HOLD each frame with the current screen and a Target built from
 * the entry, its spread and a copy of the stack, so changing item or screen restarts the count. It
 * draws a backdrop, a progress ring while the key is down, the book icon, a "?" and the key name,
 * and opens the book only after drawing.
 */
package com.galtalin.vault.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.datafixers.util.Pair;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.api.PatchouliConfigAccess;
import vazkii.patchouli.client.base.ClientTicker;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.ClientBookRegistry;
import vazkii.patchouli.client.book.gui.GuiBook;
import vazkii.patchouli.common.base.PatchouliConfig;
import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;
import vazkii.patchouli.common.util.ItemStackUtil;

public final class FaqQuickLookup {
    public static final ResourceLocation BOOK = new ResourceLocation("arctanias_vault", "arctanian_item_faq");

    /**
     * One hold state is shared by every tooltip call, so only one lookup is counted at a time.
     */
    private static final FaqLookupHold HOLD = new FaqLookupHold();

    public static Pair<BookEntry, Integer> resolve(ItemStack material) {
        // Returns null for a null or empty stack, a missing book, a stack with no entry, or a
        // locked entry.
        if (material == null || material.m_41619_()) {
            return null;
        }

        Book book = BookRegistry.INSTANCE.books.get(BOOK);
        if (book == null) {
            return null;
        }

        Pair<BookEntry, Integer> entry = book.getContents().getEntryForStack(material);
        if (entry == null || entry.getFirst().isLocked()) {
            return null;
        }
        return entry;
    }

    public static boolean tooltip(GuiGraphics graphics, ItemStack material, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        // Inside a book screen, or with no player, no hint is drawn and any hold in progress is
        // cleared.
        if (mc.f_91074_ == null || mc.f_91080_ instanceof GuiBook) {
            HOLD.reset();
            return false;
        }

        Pair<BookEntry, Integer> found = resolve(material);
        if (found == null) {
            HOLD.reset();
            return false;
        }

        PatchouliConfigAccess config = PatchouliConfig.get();
        boolean useShift = config.useShiftForQuickLookup();
        boolean keyDown = useShift ? Screen.m_96638_() : Screen.m_96637_();
        float requiredTicks = config.quickLookupTime();
        // Target is a record, so HOLD.advance compares it by value; any change in entry id, spread
        // or stack restarts the hold.
        Target target = new Target(found.getFirst().getId(), found.getSecond(), ItemStackUtil.wrapStack(material.m_41777_()));

        // The time is in nanoseconds, matching the 250 ms window in FaqLookupHold.
        boolean done = HOLD.advance(mc.f_91080_, target, keyDown, ClientTicker.delta, System.nanoTime(), requiredTicks);

        // Places the icon to the left of the cursor. With the mouse at (100,50), the icon sits at
        // (66,46).
        int x = mouseX - 26 - 8;
        int y = mouseY - 10 + 6;
        // resolve has already returned non-null, so the book is present here.
        ItemStack book = BookRegistry.INSTANCE.books.get(BOOK).getBookItem();

        // Depth testing is off so the hint draws over the tooltip; the outer finally turns it back
        // on even if drawing throws.
        RenderSystem.disableDepthTest();
        try {
            graphics.m_280509_(x - 4, y - 4, x + 16 + 4, y + 26, 0x44000000);
            graphics.m_280509_(x - 6, y - 6, x + 16 + 6, y + 28, 0x44000000);

            if (keyDown) {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                RenderSystem.setShader(GameRenderer::m_172811_);

                BufferBuilder building = Tesselator.m_85913_().m_85915_();
                // Triangle fan: a centre vertex with pulsing alpha, ring points of radius 12
                // stepping down from maxAngle, and a final transparent centre vertex.
                building.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);

                int centerX = x + 8;
                int centerY = y + 8;
                // Alpha pulses between 0.5 and 0.7 as ClientTicker.total advances.
                float flash = 0.5f + 0.2f * ((float) Math.cos(ClientTicker.total / 10.0f) * 0.5f + 0.5f);
                building.m_5483_(centerX, centerY, 0).m_85950_(0.0f, 0.5f, 0.0f, flash).m_5752_();

                // When done, advance has already reset the ticks to zero, so progress is forced to
                // 1 to draw a full ring.
                float progress = done ? 1.0f : Math.min(1.0f, HOLD.ticks() / Math.max(1.0f, requiredTicks));
                float maxAngle = progress * 360.0f;
                for (float step = maxAngle; step > 0.0f; step -= 1.0f) {
                    // Step counts half-degrees, so 360 steps cover the full circle starting at the
                    // top. Progress 0.5 gives 180 steps, which is half the ring.
                    double angle = ((step - 90.0f) / 180.0f) * Math.PI;
                    building.m_5483_(centerX + Math.cos(angle) * 12.0, centerY + Math.sin(angle) * 12.0, 0)
                            .m_85950_(0.0f, 1.0f, 0.0f, 1.0f).m_5752_();
                }
                building.m_5483_(centerX, centerY, 0).m_85950_(0.0f, 1.0f, 0.0f, 0.0f).m_5752_();
                Tesselator.m_85913_().m_85914_();
                RenderSystem.disableBlend();
            }

            PoseStack pose = graphics.m_280168_();
            pose.m_85836_();
            try {
                // The item is raised to z 300 to draw above the backdrop, and the text below is
                // raised to 500 to draw above the item.
                pose.m_252880_(0.0f, 0.0f, 300.0f);
                graphics.m_280480_(book, x, y);
                graphics.m_280370_(mc.f_91062_, book, x, y);
            } finally {
                pose.m_85849_();
            }

            pose.m_85836_();
            try {
                pose.m_252880_(0.0f, 0.0f, 500.0f);
                graphics.m_280056_(mc.f_91062_, "?", x + 10, y + 8, 0xFFFFFFFF, true);
                // At half scale, doubled coordinates keep the label in place: (x+10)*2-16 in
                // scaled units is x+2 on screen.
                pose.m_85841_(0.5f, 0.5f, 1.0f);
                MutableComponent keyName = Component.m_237113_(useShift ? "Shift" : (Minecraft.f_91002_ ? "Cmd" : "Ctrl"))
                        .m_130940_(ChatFormatting.BOLD);
                graphics.m_280614_(mc.f_91062_, keyName, (x + 10) * 2 - 16, (y + 8) * 2 + 20, 0xFFFFFFFF, true);
            } finally {
                pose.m_85849_();
            }
        } finally {
            RenderSystem.enableDepthTest();
        }

        // The book opens after all render state has been restored; the spread times 2 gives the
        // page.
        if (done) {
            ClientBookRegistry.INSTANCE.displayBookGui(BOOK, found.getFirst().getId(), found.getSecond() * 2);
        }
        return true;
    }

    private record Target(ResourceLocation entry, int spread, ItemStackUtil.StackWrapper item) {
    }
}
