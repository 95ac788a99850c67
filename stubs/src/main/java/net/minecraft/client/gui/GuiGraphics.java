// Stand-in for the host class net.minecraft.client.gui.GuiGraphics: records the text, fills, blits and items it is asked to draw.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<Text> tooltips = new ArrayList<>();

    public GuiGraphics() {
    }

    // pose
    public PoseStack m_280168_() {
        return pose;
    }

    private Matrix4f at() {
        return new Matrix4f(pose.m_85850_().m_252922_());
    }

    // fill
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, at()));
    }

    // drawString; returns the x after the text
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        texts.add(new Text(text, x, y, color, shadow, at()));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    // drawString (component)
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    // blit: a region of a 256x256 texture at 1:1
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blits.add(new Blit(texture, x, y, width, height, u, v, width, height, 256, 256, at()));
    }

    // blit: a region of a texture of the given size, stretched to width x height
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight, at()));
    }

    // renderItem
    public void m_280480_(ItemStack stack, int x, int y) {
        items.add(new Item(stack, x, y, false, at()));
    }

    // renderItemDecorations (count and damage bar)
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        items.add(new Item(stack, x, y, true, at()));
    }

    /** A tooltip shown at the mouse. */
    public void renderTooltip(Font font, Component text, int x, int y) {
        tooltips.add(new Text(text.getString(), x, y, 0xFFFFFFFF, true, at()));
    }

    /** A drawn string, with the pose it was drawn in. */
    public record Text(String text, int x, int y, int color, boolean shadow, Matrix4f pose) {
    }

    /** A filled rectangle. */
    public record Fill(int x1, int y1, int x2, int y2, int color, Matrix4f pose) {
    }

    /** A drawn texture region. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                       int regionWidth, int regionHeight, int textureWidth, int textureHeight, Matrix4f pose) {
    }

    /** A drawn item icon (or its decorations). */
    public record Item(ItemStack stack, int x, int y, boolean decorations, Matrix4f pose) {
    }
}
