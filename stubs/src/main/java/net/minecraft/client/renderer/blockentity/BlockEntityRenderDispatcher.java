// Stand-in for the host class net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: the block entity renderers by type, and the host's call to draw one.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    /** Full brightness, packed (block light 15, sky light 15). */
    public static final int FULL_BRIGHT = 0xF000F0;

    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Registers the provider for a type (what the renderer registration event does). */
    public <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    /** The renderer for a block entity's type, built from its provider on first use; null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityRenderer<T> getRenderer(T blockEntity) {
        BlockEntityType<?> type = blockEntity.m_58903_();
        BlockEntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null) {
            BlockEntityRendererProvider<?> provider = providers.get(type);
            if (provider == null) return null;
            renderer = provider.m_173570_(new BlockEntityRendererProvider.Context(Minecraft.m_91087_().m_91291_()));
            renderers.put(type, renderer);
        }
        return (BlockEntityRenderer<T>) renderer;
    }

    /**
     * Draws a block entity at full brightness and no overlay, when the camera is within the renderer's view
     * distance of the block's centre; false when it is not drawn.
     */
    public <T extends BlockEntity> boolean render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, Vec3 camera) {
        BlockEntityRenderer<T> renderer = getRenderer(blockEntity);
        if (renderer == null) return false;
        BlockPos pos = blockEntity.m_58899_();
        double dx = pos.m_123341_() + 0.5D - camera.f_82479_;
        double dy = pos.m_123342_() + 0.5D - camera.f_82480_;
        double dz = pos.m_123343_() + 0.5D - camera.f_82481_;
        double range = renderer.m_142163_();
        if (dx * dx + dy * dy + dz * dz >= range * range) return false;
        renderer.m_6922_(blockEntity, partialTick, pose, buffers, FULL_BRIGHT, OverlayTexture.f_118083_);
        return true;
    }
}
