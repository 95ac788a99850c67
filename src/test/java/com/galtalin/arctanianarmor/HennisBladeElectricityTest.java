/*
 * Calls the Hennis blade electricity renderer directly with a fresh pose stack and collects the
 * vertices of the draws it adds. A held blade must get whole quads, some in the white-hot core
 * colour, all inside a box around the blade. The GUI context, or another item, must draw nothing.
 */
package com.galtalin.arctanianarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * The Hennis blade's electricity overlay, as the item renderer's mixin hands it the item's pose
 * (model space, one block = 1) just before the pose is popped.
 */
class HennisBladeElectricityTest {

    private static List<BufferBuilder.Vertex> render(ItemStack stack, ItemDisplayContext context) {
        // Counting the log first keeps only this call's draws.
        int from = BufferUploader.drawn().size();
        // Passes full-bright light 0xF000F0 and the default overlay. The fresh PoseStack leaves
        // the vertices in model space, one block = 1.
        HennisBladeElectricityRenderer.render(stack, context, false, new PoseStack(),
                Minecraft.m_91087_().m_91269_().m_110104_(), 0xF000F0, OverlayTexture.f_118083_);
        List<BufferUploader.Draw> all = BufferUploader.drawn();
        return all.subList(from, all.size()).stream().flatMap(d -> d.buffer().vertices().stream()).toList();
    }

    private static ItemStack blade() {
        Host.server();
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "hennis_blade")));
    }

    @Test
    void heldBladeGetsMiniStrikesOnItsFaces() {
        List<BufferBuilder.Vertex> drawn = render(blade(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);

        assertFalse(drawn.isEmpty());
        // Four vertices per quad, so any remainder would mean a broken quad.
        assertEquals(0, drawn.size() % 4, "whole quads");
        assertTrue(drawn.stream().anyMatch(v -> v.red == 238 && v.green == 255 && v.blue == 255), "the white-hot cores");
        // Dividing the pixel box by 16 gives x 0.43–0.51, y 0.39–1.65 and z 0.35–0.58. The
        // asserted box widens this to x 0.3–0.65, y 0.3–1.75, z 0.1–0.85 to allow for the bolts'
        // offsets.
        for (BufferBuilder.Vertex v : drawn) {
            // the strike box (px 6.84/8.16, 6.2..26.4, 5.55..9.35) with the bolts' start offsets
            assertTrue(v.x > 0.3 && v.x < 0.65 && v.y > 0.3 && v.y < 1.75 && v.z > 0.1 && v.z < 0.85, "off the blade: " + v.x + " " + v.y + " " + v.z);
        }
    }

    @Test
    void nothingIsDrawnInTheGuiOrForAnotherItem() {
        // No overlay is drawn for GUI rendering, nor for an item other than the blade even when
        // held.
        assertTrue(render(blade(), ItemDisplayContext.GUI).isEmpty());
        assertTrue(render(new ItemStack(Items.f_42363_), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND).isEmpty());
    }
}
