// Stand-in for the host class com.mojang.blaze3d.vertex.BufferUploader: "draws" a finished batch by recording it with the shader state then in force.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class BufferUploader {
    private static final List<Draw> DRAWN = new ArrayList<>();

    // drawWithShader
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        DRAWN.add(new Draw(buffer, RenderSystem.getShader(), RenderSystem.getShaderTexture(0), RenderSystem.getShaderColor()));
    }

    /** Every batch drawn so far, oldest first. */
    public static List<Draw> drawn() {
        return Collections.unmodifiableList(DRAWN);
    }

    public static void clearDrawn() {
        DRAWN.clear();
    }

    /** One drawn batch and the render state it was drawn with. */
    public record Draw(BufferBuilder.RenderedBuffer buffer, Object shader, ResourceLocation texture, float[] color) {
    }
}
