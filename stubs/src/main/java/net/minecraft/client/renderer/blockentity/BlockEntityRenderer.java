// Stand-in for the host class net.minecraft.client.renderer.blockentity.BlockEntityRenderer: draws one kind of block entity.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    // render
    void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay);

    // shouldRenderOffScreen
    default boolean m_142756_(T blockEntity) {
        return false;
    }

    // getViewDistance (blocks)
    default int m_142163_() {
        return 64;
    }
}
