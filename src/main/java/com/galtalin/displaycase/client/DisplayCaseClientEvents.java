/*
 * Hooks the display case renderer into the game on the client only. The mod-bus subscriber handles
 * the renderer registration event and binds the display case block entity type to a provider that
 * builds an ArctanianDisplayCaseRenderer from each context the game passes.
 */
package com.galtalin.displaycase.client;

import com.galtalin.displaycase.DisplayCaseMod;
import com.galtalin.displaycase.block.entity.ArctanianDisplayCaseBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "galtalin_display_case",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class DisplayCaseClientEvents {
    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private DisplayCaseClientEvents() {
    }

    @SubscribeEvent
    public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                DisplayCaseMod.ARCTANIAN_DISPLAY_CASE_BLOCK_ENTITY.get(),
                new BlockEntityRendererProvider<>() {
                    @Override
                    public BlockEntityRenderer<ArctanianDisplayCaseBlockEntity> m_173570_(BlockEntityRendererProvider.Context context) {
                        return new ArctanianDisplayCaseRenderer(context);
                    }
                }
        );
    }
}
