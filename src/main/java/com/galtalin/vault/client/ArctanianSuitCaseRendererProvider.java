/*
 * Gives the renderer registry a factory that builds a new ArctanianSuitCaseRenderer from each
 * context it receives.
 */
package com.galtalin.vault.client;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public final class ArctanianSuitCaseRendererProvider implements BlockEntityRendererProvider {
    @Override
    public BlockEntityRenderer m_173570_(BlockEntityRendererProvider.Context context) {
        return new ArctanianSuitCaseRenderer(context);
    }
}
