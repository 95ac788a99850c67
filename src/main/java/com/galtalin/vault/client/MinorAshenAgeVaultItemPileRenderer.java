/*
 * Draws a minor vault's item pile by reusing AsymptoticVaultItemPileRenderer at 0.36 scale. Each
 * render pushes the pose, translates by an offset rotated to match the block's FACING, scales,
 * lets the delegate draw, and pops so the changes stay local.
 */
package com.galtalin.vault.client;

import com.galtalin.vault.asymptotic.AsymptoticVaultBlock;
import com.galtalin.vault.asymptotic.AsymptoticVaultBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public final class MinorAshenAgeVaultItemPileRenderer implements BlockEntityRenderer<AsymptoticVaultBlockEntity> {
    private static final float NORMAL_TO_MINOR_SCALE = 0.36F;
    private static final float MINOR_X_OFFSET = 1.0F;
    private static final float MINOR_Y_OFFSET = -0.0225F;
    /**
     * Offsets for the unrotated case; orient maps x and z for the other facings.
     */
    private static final float MINOR_Z_OFFSET = -0.842625F;

    private final AsymptoticVaultItemPileRenderer delegate;

    public MinorAshenAgeVaultItemPileRenderer(BlockEntityRendererProvider.Context context) {
        this.delegate = new AsymptoticVaultItemPileRenderer(context);
    }

    @Override
    public void m_6922_(
            AsymptoticVaultBlockEntity vault,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int combinedLight,
            int combinedOverlay
    ) {
        poseStack.m_85836_();

        float[] offset = orient(MINOR_X_OFFSET, MINOR_Z_OFFSET, vault.m_58900_().m_61143_(AsymptoticVaultBlock.FACING));
        poseStack.m_85837_(offset[0], MINOR_Y_OFFSET, offset[1]);
        poseStack.m_85841_(NORMAL_TO_MINOR_SCALE, NORMAL_TO_MINOR_SCALE, NORMAL_TO_MINOR_SCALE);
        this.delegate.m_6922_(vault, partialTick, poseStack, bufferSource, combinedLight, combinedOverlay);
        poseStack.m_85849_();
    }

    /**
     * Rotates the (x, z) offset by facing, and subtracts the scale so the shrunken pile keeps its
     * corner in place. EAST turns (1, -0.842625) into (1.482625, 1.0). Any facing other than EAST,
     * SOUTH or WEST returns the offset unchanged.
     */
    private static float[] orient(float x, float z, Direction direction) {
        if (direction == Direction.EAST) {
            return new float[]{ 1.0F - z - NORMAL_TO_MINOR_SCALE, x };
        }
        if (direction == Direction.SOUTH) {
            return new float[]{ 1.0F - x - NORMAL_TO_MINOR_SCALE, 1.0F - z - NORMAL_TO_MINOR_SCALE };
        }
        if (direction == Direction.WEST) {
            return new float[]{ z, 1.0F - x - NORMAL_TO_MINOR_SCALE };
        }
        return new float[]{ x, z };
    }

    @Override
    public int m_142163_() {
        return 48;
    }
}
