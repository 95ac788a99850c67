/*
 * Makes ArmorStandRenderer return the mod's empty stand texture from m_5478_ for stands that
 * SuitCaseClientStandUtil flags as suit-case stands. Other stands fall through to the normal
 * texture.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.SuitCaseClientStandUtil;

import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Uses an empty stand texture for suit-case stands. */
@Mixin(ArmorStandRenderer.class)
public abstract class ArmorStandRendererSuitCaseMixin {
    @Unique
    private static final ResourceLocation galtalin$suitCaseStandTexture = new ResourceLocation("arctanias_vault", "textures/entity/suit_case_armorstand_empty.png");

    /**
     * Runs at HEAD and is cancellable, so setting the return value skips the original method. A
     * null stand or a non-suit-case stand leaves the original untouched.
     */
    @Inject(method = "m_5478_", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$useTransparentTextureForSuitCaseStand(ArmorStand stand, CallbackInfoReturnable<ResourceLocation> cir) {
        if (stand == null) {
            return;
        }
        if (SuitCaseClientStandUtil.isSuitCaseStand(stand)) {
            cir.setReturnValue(galtalin$suitCaseStandTexture);
        }
    }
}
