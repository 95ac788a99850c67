/*
 * Renders the Teleporter each frame as four item models, each translated to the block centre and
 * offset vertically. The rails stay fixed; the two top parts take minus the animation progress and
 * the bottom part takes plus it, so they move apart and back together in step. Each part's light
 * is the world light with its block-light part raised to a per-part floor. The emissive top is the
 * exception and uses one fixed packed value.
 */
package com.galtalin.vault.teleporter;

import com.galtalin.vault.teleporter.client.TeleporterRenderRotation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Animated render of the Teleporter: each part is drawn as an item, with the top parts and the
 * bottom part shifted vertically in opposite directions by the block entity's animation progress.
 */
public final class TeleporterRenderer implements BlockEntityRenderer<TeleporterBlockEntity> {
    private static final double MODEL_FLOOR_OFFSET = 0.96535875D;

    private final ItemRenderer itemRenderer;

    public TeleporterRenderer(BlockEntityRendererProvider.Context context) {
        // The item renderer comes from the provider context and is reused for every part and every
        // frame.
        this.itemRenderer = context.m_234447_();
    }

    @Override
    public void m_6922_(
            TeleporterBlockEntity entity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay) {
        // Without a level nothing is drawn, but the shader colour is still reset to neutral.
        if (entity == null || entity.m_58904_() == null) {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            return;
        }
        // The progress is read once per frame with partialTick and shared by all three moving
        // parts, which keeps them in step.
        float animationA = entity.animationProgress(partialTick);
        // Each part is tinted through the shader colour, which is reset to neutral afterwards.
        RenderSystem.setShaderColor(
                0.86f, 1.00f, 1.00f, 1.00f);
        renderPart(
                TeleporterBootstrap.TELEPORTER_PART_RAILS.get(),
                0,
                poseStack,
                bufferSource,
                boostBlockLight(packedLight, 10),
                packedOverlay,
                entity);
        RenderSystem.setShaderColor(
                0.72f, 1.00f, 1.00f, 1.00f);
        renderPart(
                TeleporterBootstrap.TELEPORTER_PART_TOP.get(),
                -animationA,
                poseStack,
                bufferSource,
                boostBlockLight(packedLight, 14),
                packedOverlay,
                entity);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // The emissive layer ignores world light and uses a fixed packed light value.
        renderPart(
                TeleporterBootstrap.TELEPORTER_PART_TOP_EMISSIVE.get(),
                -animationA,
                poseStack,
                bufferSource,
                15728880,
                packedOverlay,
                entity);
        RenderSystem.setShaderColor(
                0.96f, 1.00f, 1.00f, 1.00f);
        renderPart(
                TeleporterBootstrap.TELEPORTER_PART_BOTTOM.get(),
                animationA,
                poseStack,
                bufferSource,
                boostBlockLight(packedLight, 7),
                packedOverlay,
                entity);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private void renderPart(
            ItemLike item,
            double verticalOffset,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay,
            TeleporterBlockEntity entity) {
        // A fresh stack is built for each part on each call.
        ItemStack stack = new ItemStack(item);
        poseStack.m_85836_();
        // Centres the part on x and z and adds the part's vertical offset to a fixed base height,
        // before the rotation hook adds its own transform.
        poseStack.m_85837_(0.5D, 1.34375D + verticalOffset, 0.5D);
        TeleporterRenderRotation.render(poseStack, entity);
        itemRenderer.m_269128_(
                stack,
                ItemDisplayContext.NONE,
                packedLight,
                packedOverlay,
                poseStack,
                bufferSource,
                entity.m_58904_(),
                0);
        poseStack.m_85849_();
    }

    @Override
    public boolean m_142756_(TeleporterBlockEntity entity) {
        return true;
    }

    // Raises the block-light part of the packed light to at least the given level.
    private static int boostBlockLight(int packedLight, int atLeast) {
        // Bits 4 to 7 hold the block light. Example: packed 0x00F00030 has block light 3, and with
        // atLeast 10 it becomes 0x00F000A0; a block light of 12 is left as is. atLeast must fit in
        // 0..15, and callers pass 7, 10 and 14.
        int block = (packedLight >> 4) & 0xF;
        return block < atLeast ? (packedLight & ~0xF0) | (atLeast << 4) : packedLight;
    }
}
