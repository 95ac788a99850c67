/*
 * Turns a teleporter's render pose to match its block's horizontal facing, so the model is drawn
 * facing the same way as the placed block.
 */
package com.galtalin.vault.teleporter.client;

import com.galtalin.vault.teleporter.TeleporterBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

public final class TeleporterRenderRotation {
    public static void render(PoseStack pose, TeleporterBlockEntity blockEntity) {
        BlockState state = blockEntity.m_58900_();
        // Block states without the horizontal facing property leave the pose unrotated.
        if (state.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
            Direction facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
            // The facing's yaw in degrees is negated and converted to radians, so a yaw of 90
            // becomes about -1.571 radians about the Y axis.
            float yaw = (float)Math.toRadians(-facing.m_122435_());
            pose.m_252781_(new Quaternionf().rotationY(yaw));
        }
    }
}
